/*
 * Runs a repeating timer through AlarmManager, with a dynamically registered BroadcastReceiver
 * singleton as its target. registerAndSend must be called first: it registers the receiver and
 * sets the first alarm to fire at once. Each time the broadcast arrives, the next alarm is set
 * five minutes later, so the chain runs until unregister removes the receiver. On each tick, a
 * logged-in user who is not marked adult in SdkSession gets a token check, and a failed check
 * shows TimeOverTipDialog with the server message.
 */
package com.mellevia.sdk.moduel.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.TimeOverTipDialog;
import com.mellevia.sdk.utils.LogUtil;

import java.util.Map;

public class GameHeart {

    // 游戏心跳
    private static final int INTERVAL_FIRST = 0;//游戏心跳发包间隔(发第一包)
    /**
     * Given in minutes; sendGameHeart converts it to milliseconds, so 5 becomes 300000 ms.
     */
    private static final int INTERVAL_SECOND = 5;//游戏心跳发包间隔(发第二/N包), 5分钟

    private static final int INTERVAL_THIRD = 5;//心跳包延迟发包间隔, 5分钟
    /**
     * Every alarm uses the same request code and action, so each new PendingIntent replaces the
     * previous one and only one heartbeat is ever pending.
     */
    private static final int REQUEST_CODE = 22;//游戏心跳请求码
    private static final String GAME_HEART_ACTION = "ch_game_heart"; //游戏心跳action

    static class AlarmListener extends BroadcastReceiver {

        private static AlarmListener listener;

        /**
         * With create false this only looks up the current instance and can return null; with
         * create true the instance is built once. Both static methods are synchronized on the
         * class, so a lookup and destroy never interleave.
         */
        public static synchronized AlarmListener getInstance(boolean create) {
            if (null == listener && create) {
                listener = new AlarmListener();
            }
            return listener;
        }

        public static synchronized void destroy() {
            if (null != listener) {
                listener = null;
            }
        }

        private AlarmListener() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            LogUtil.debugLog(TAG, "onReceive_");
            // Adult users and sessions without a user id skip the check but still reschedule
            // below, so the timer keeps running while logged out.
            if (SdkSession.getInstance().isAdult() || TextUtils.isEmpty(SdkSession.getInstance().getCurrentUserId())) {
                // 已成年或者未登录
            } else {
                doAction(context, true);
            }

            // 每五分钟发送一次心跳
            sendGameHeart(context, INTERVAL_SECOND);
        }

        /**
         * With refresh false nothing happens. A successful check ignores the returned data; only a
         * failure becomes visible, as a TimeOverTipDialog built on the receiving context.
         */
        private void doAction(final Context context, boolean refresh) {
            if (refresh) {
                GameRequestApi.tokenRefresh(new IRequestListener<Map<String, String>>() {
                    @Override
                    public void success(Map<String, String> data) {
                    }

                    @Override
                    public void failed(int errCode, String errMsg) {
                        new TimeOverTipDialog(context, errMsg).showDialog();
                    }
                });
            }
        }
    }

    /**
     * 注册广播接收器并立即执行一次发送心跳包的操作
     *
     * @param context context
     */
    public static void registerAndSend(Context context) {
        // Unregistering first means repeated calls leave a single registration rather than several
        // receivers on the same action.
        unregister(context);
        context.registerReceiver(AlarmListener.getInstance(true), new IntentFilter(GAME_HEART_ACTION));
        sendGameHeart(context, INTERVAL_FIRST);
    }

    public static void unregister(Context context) {
        // Passing false avoids creating a receiver only to unregister it. The catch covers a
        // receiver that was never registered with this context; the singleton is dropped in either
        // case.
        AlarmListener receiver = AlarmListener.getInstance(false);
        if (receiver != null) {
            //不在oncreate方法中注册的广播接收器，在用完这个广播接收器之后,需要调用unregisterReceiver来取消注册
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ex) {
                LogUtil.errorLog(TAG, "unregisterReceiver_err_" + ex.getMessage());
            }
            AlarmListener.destroy();
        }
    }

    private static void sendGameHeart(Context context, int interval) {
        AlarmManager mAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(GAME_HEART_ACTION);
        // FLAG_CANCEL_CURRENT cancels any matching PendingIntent before creating this one.
        // RTC_WAKEUP uses wall-clock time and may wake the device; an interval of 0 makes the
        // alarm due right away.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context,
                REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        //设置广播延时触发的时间(分钟)
        mAlarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval * 60 * 1000L, mPendingIntent);
    }

    private static final String TAG = GameHeart.class.getSimpleName();
}
