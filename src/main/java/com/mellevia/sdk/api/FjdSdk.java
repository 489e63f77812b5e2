/*
 * Static entry point the game calls to drive the SDK. init runs the consent, OAID, network and
 * permission steps and then hands off to InitMgr. Login goes through MiCommplatform first and then
 * the SDK's server login, while payment first creates an order through PayRequestApi and then pays
 * through MiCommplatform; each result reaches the game's callback. State is shared through
 * SdkSession and DataStorage and through the static act, run and switch-callback fields, so init
 * must run before reInit, which reads the activity and action that init stored.
 */
package com.mellevia.sdk.api;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.ChannelInfo;
import com.mellevia.sdk.moduel.floatview.FloatMgr;
import com.mellevia.sdk.moduel.game.GameHelper;
import com.mellevia.sdk.moduel.game.RoleInfo;
import com.mellevia.sdk.moduel.init.AgreenmentDialog;
import com.mellevia.sdk.moduel.init.InitMgr;
import com.mellevia.sdk.moduel.init.InitRequestApi;
import com.mellevia.sdk.moduel.init.SwitchAccountMgr;
import com.mellevia.sdk.moduel.login.LoginRequestApi;
import com.mellevia.sdk.moduel.logout.LogoutRequestApi;
import com.mellevia.sdk.moduel.pay.GameMoneyInfo;
import com.mellevia.sdk.moduel.pay.OrderInfo;
import com.mellevia.sdk.moduel.pay.PayRequestApi;
import com.mellevia.sdk.moduel.web.CWRequestPermisionActivity;
import com.mellevia.sdk.utils.FileUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.widget.CWToast;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.MiErrorCode;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import org.json.JSONObject;

/**
 * Has only static members; the constructor below throws, so the class is never instantiated.
 */
public class FjdSdk {

    // 程序在竖屏的方向下开启程序
    public static final int PORTRAIT = 1;
    // 程序在横屏的方向下开启程序
    public static final int LANDSCAPE = PORTRAIT + 1;

    /**
     * Activity and action from the latest init call; reInit reuses them, so they stay null until
     * init has run once.
     */
    private static Activity act;
    private static Runnable run;

    /**
     * Set by setSwichAccountListener and handed to SwitchAccountMgr on each switchAccount; it is
     * null if it was never set.
     */
    private static SwitchAccountCallBack swichCallback;

    /**
     * Throws on any construction, including reflective construction, so callers can use only the
     * static methods.
     */
    private FjdSdk() {
        throw new FjdException();
    }

    /**
     * sdk初始化，游戏中必需在Activity调用此方法
     * @param activity
     */
    public static void init(Activity activity, int orientation, Runnable action) {
        // Delegates with needPop true, so a user who has not yet agreed sees the agreement dialog
        // first.
        init(activity, true, orientation, action);
    }

    public static void init(final Activity activity, final boolean needPop, final int orientation, final Runnable action) {
        // Stored first so that reInit has them even when this call returns early to show the
        // dialog.
        act = activity;
        run = action;
        SdkSession.init(activity, orientation);
        // First branch, taken when the user has not agreed and a popup is wanted. The document
        // texts are fetched, and the agreement dialog is shown whether or not the fetch succeeds.
        // The dialog's Runnable calls init again with the same four arguments. The return below
        // stops this pass before any further setup.
        if (!DataStorage.readIsAgreeStartApp(activity) && needPop) {
            InitRequestApi.getDocInfo(new IRequestListener<JSONObject>() {
                @Override
                public void success(JSONObject obj) {
                    // Each document key is optional, and a missing key leaves that text unset in
                    // SdkSession. A parse error is only printed, so the dialog below still shows.
                    try {
                        if (obj.has("private")) {
                            SdkSession.getInstance().setPrivateDoc(obj.getString("private"));
                        }
                        if (obj.has("user")) {
                            SdkSession.getInstance().setUserDoc(obj.getString("user"));
                        }
                        if (obj.has("collect")) {
                            SdkSession.getInstance().setCollectDoc(obj.getString("collect"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new AgreenmentDialog(activity, new Runnable() {
                        @Override
                        public void run() {
                            init(activity, needPop, orientation, action);
                        }
                    }).showDialog();
                }

                @Override
                public void failed(int code, String error) {
                    // Same dialog path as on success, so a failed document fetch still lets the
                    // user agree and go on.
                    new AgreenmentDialog(activity, new Runnable() {
                        @Override
                        public void run() {
                            init(activity, needPop, orientation, action);
                        }
                    }).showDialog();
                }
            });
            return;
        }
        // Second branch, reached without agreement only when needPop is false. Agreement is
        // recorded at once and the documents are fetched in the background with no dialog. A
        // failed fetch is ignored and init carries on.
        if (!DataStorage.readIsAgreeStartApp(activity)) {
            DataStorage.saveIsAgreeStartApp(activity);
            InitRequestApi.getDocInfo(new IRequestListener<JSONObject>() {
                @Override
                public void success(JSONObject obj) {
                    try {
                        if (obj.has("private")) {
                            SdkSession.getInstance().setPrivateDoc(obj.getString("private"));
                        }
                        if (obj.has("user")) {
                            SdkSession.getInstance().setUserDoc(obj.getString("user"));
                        }
                        if (obj.has("collect")) {
                            SdkSession.getInstance().setCollectDoc(obj.getString("collect"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(int code, String error) {

                }
            });
        }

        // The OAID is read from the device only when none is cached. When the device does not
        // support OAID, the marker text "empty" is cached instead, so later init calls take the
        // cached branch and skip the device query.
        String thirdOaid = DataStorage.readThirdOaid(activity);
        if(TextUtils.isEmpty(thirdOaid)) {
            if (DeviceID.supportedOAID(activity)) {
                thirdOaid = DeviceID.getOAID();
                // A second read is made if the first one came back empty. Whatever that read
                // returns is cached, even if it is still empty.
                if (TextUtils.isEmpty(thirdOaid)) {
                    thirdOaid = DeviceID.getOAID();
                }
            } else {
                thirdOaid = "empty";
            }
            SdkSession.getInstance().setThirdOaid(thirdOaid);
            DataStorage.saveThirdOaid(activity, thirdOaid);
        }
        else {
            SdkSession.getInstance().setThirdOaid(thirdOaid);
        }

        if (activity == null) {
            throw new FjdException("Argument 'activity' in Methed 'sdk.init' can't be null !!!");
        }
        // A missing network only shows a toast; initialisation still goes ahead.
        boolean networkConnected = NetworkUtils.isNetworkConnected(activity);
        if (!networkConnected) {
            CWToast.show(activity,"请检查当前的网络");
        }
        // Permissions are checked only on the first start. If either of the two permissions is not
        // granted, InitMgr.init is not called here and CWRequestPermisionActivity is started
        // instead. reInit can later run InitMgr.init with the stored act and run.
        boolean isFirstStartApp = DataStorage.readIsFirstStartApp(activity);
        if (isFirstStartApp) {
            String[] needPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE};
            if (ContextCompat.checkSelfPermission(activity, needPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, needPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
                InitMgr.init(activity, orientation, action);
            } else {
                Intent intent = new Intent(activity, CWRequestPermisionActivity.class);
                activity.startActivity(intent);
            }
        } else {
            InitMgr.init(activity, orientation, action);
        }
        // Marks the first start as done after the check, so later init calls go straight to
        // InitMgr.init even if permissions were refused this time.
        DataStorage.saveIsFirstStartApp(activity);
    }

    /**
     * 答复sdk弹出框继续程序调此方法
     */
    public static void reInit(){
        // Uses the orientation and the action from the most recent init call.
        InitMgr.init(act, SdkSession.getInstance().getOrientation(), run);
    }

    /**
     * sdk初始化，建议在游戏中Application的onCreate方法中调用次方法
     * @param application
     */
    public static void onApplicationCreate(Application application){
        // Runs only when the user agreed in an earlier run. OAID support is registered, and a
        // failure there is only printed. SdkSession is cleared before the channel info from
        // FileUtil is stored, so the clear cannot discard it.
        if(DataStorage.readIsAgreeStartApp(application)){
            try {
                DeviceIdentifier.register(application);//注册OAID支持
            } catch (Exception e) {
                e.printStackTrace();
            }
            SdkSession.clear();
            ChannelInfo info = FileUtil.getChannelInfo(application);
            SdkSession.getInstance().setChannelInfo(info);
        }
    }

    public static void onActivityResume(Context context){
    }

    public static void onActivityPause(Context context){
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debugLog("onActivityResult");
    }

    public static void onNewIntent(Intent intent){
        LogUtil.debugLog("onNewIntent");
    }

    public static void onActivityCreate(Activity activity) {
        LogUtil.debugLog("onActivityCreate");
    }

    public static void onActivityStart(Activity activity) {
        LogUtil.debugLog("onActivityStart");
    }

    public static void onActivityRestart(Activity activity) {
        LogUtil.debugLog("onActivityRestart");
    }

    public static void onActivityStop(Activity activity) {
        LogUtil.debugLog("onActivityStop");
    }

    public static void onActivityDestroy(Activity activity) {
        LogUtil.debugLog("onActivityDestroy");
    }

    /**
     * 游戏中需要实现切换账号调次方法(游戏切换账号的按键调用该方法)
     * @param activity
     */
    public static void switchAccount(final Activity activity){
        // The current account is logged out without a listener and exit() is called before
        // SwitchAccountMgr takes over with the registered switch callback, which may be null.
        LogoutRequestApi.logout(activity, null);
        LogoutRequestApi.exit();
        SwitchAccountMgr.doSwitch(activity, swichCallback);
    }

    /**
     * 游戏中需要获取切换账号回调时调用此方法
     * @param callback
     */
    public static void setSwichAccountListener(SwitchAccountCallBack callback) {
        swichCallback = callback;
    }

    /**
     * 游戏中需要登录时调用此方法
     * @param activity
     * @param callback
     * @param allowAutoLogin 是否允许自动登录
     */
    public static void login(final Activity activity, final LoginCallBack callback, boolean allowAutoLogin){
        SdkSession.ensureInit(activity);
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener(){
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                // Only a successful platform login goes on to the server login. Cancel and failure
                // are reported to the game's callback; in-progress calls nothing.
                switch (code) {
                    // The platform uid and session id go to doLogin for the server login; the
                    // game's callback hears only the server result.
                    case MiErrorCode.MI_XIAOMI_PASSPORT_LOGIN_SUCCESS:{// 登录成功
                        String uid = accountInfo.getUid();
                        String session = accountInfo.getSessionId();
                        doLogin(activity, callback, uid, session);
                    }
                    break;
                    case MiErrorCode.MI_XIAOMI_PASSPORT_LOGIN_CANCEL: { // 取消登录
                        if(callback != null){
                            callback.failed("取消");
                        }
                    }
                    break;

                    case MiErrorCode.MI_XIAOMI_PASSPORT_LOGIN_FAIL: { // 登录失败
                        if(callback != null){
                            callback.failed("失败");
                        }
                    }
                    break;

                    case MiErrorCode.MI_XIAOMI_PASSPORT_LOGIN_ACTION_EXECUTING: { // 正在登录
                    }
                    break;
                }
            }
        });
    }

    /**
     * On success the callback gets the user name, id and token read from SdkSession, not from the
     * returned data. A failed server login passes the server's message to the callback.
     */
    private static void doLogin(final Activity activity, final LoginCallBack callback, String uid, String session){
        LoginRequestApi.loginNormal(uid, session, new IRequestListener<String>() {
            @Override
            public void success(String data) {
                LogUtil.debugLog("abcd"+data);
                LogUtil.debugLog("abcd"+SdkSession.getInstance().getUserName());
                LogUtil.debugLog("abcd"+SdkSession.getInstance().getCurrentUserId());
                LogUtil.debugLog("abcd"+SdkSession.getInstance().getToken());
                if(callback != null){
                    callback.success(SdkSession.getInstance().getUserName(), SdkSession.getInstance().getCurrentUserId(), SdkSession.getInstance().getToken());
                }
            }

            @Override
            public void failed(int code, String error) {
                if(callback != null){
                    callback.failed(error);
                }
            }
        });

    }

    /**
     * 游戏中需要捕捉游戏退出或返回事件时调用此方法，游戏可以弹出退出确认界面
     * @param activity
     */
    public static void handleBackAction(final Activity activity, final ExitCallBack exitCallback) {
        SdkSession.ensureInit(activity);
        LogUtil.debugLog("handleBackAction");
        // Only the MI_XIAOMI_EXIT code counts as leaving: the SDK exit runs and then the game's
        // callback fires. Any other code calls nothing, so the game keeps running.
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                if(code == MiErrorCode.MI_XIAOMI_EXIT){
                    LogoutRequestApi.exit();
                    if(exitCallback != null){
                        exitCallback.exit();
                    }
                }
            }
        });
    }

    /**
     * 游戏中需要支付时调用此方法
     * @param activity
     * @param info 支付信息
     * @param callback
     */
    public static void onlinePay(final Activity activity, final GameMoneyInfo info, final PayCallBack callback){
        SdkSession.ensureInit(activity);
        // The order is created on the server first, and only its sdkOrder id and the amount reach
        // miPay. If the order fails, the server message goes to the callback and no platform
        // payment starts.
        PayRequestApi.getOrder(info, new IRequestListener<OrderInfo>() {

            @Override
            public void success(OrderInfo data) {
                LogUtil.debugLog("order"+data.sdkOrder);
                // The platform takes whole yuan: an amount in fen that is not a multiple of 100
                // would be charged short, so it fails instead of going to the platform.
                if(info.money % 100 != 0){
                    if(callback != null){
                        callback.failed("金额错误");
                    }
                    return;
                }
                // Example: money 600 fen passes the check above and gives 600 / 100.0 = 6 yuan;
                // money 650 leaves remainder 50 and never reaches this line.
                miPay(activity, data.sdkOrder, (int)(info.money/100.0f), callback);
            }

            @Override
            public void failed(int code, String error) {
                if(callback != null){
                    callback.failed(error);
                }
            }
        });
    }

    private static void miPay(Activity activity, String orderid, int money, final PayCallBack callback) {
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        // The server order id fills both the order id and the user info field. It is also the
        // value a successful payment returns to the game.
        miBuyInfo.setCpOrderId(orderid);
        miBuyInfo.setCpUserInfo(orderid);
        miBuyInfo.setAmount(money);
        MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener(){
            // code为错误码
            @Override
            public void finishPayProcess(int code) {
                LogUtil.debugLog("pay"+ code);
                // Four result codes reach the callback: success returns the order id, while
                // cancel, failure and already-executing each report a failure message. Any other
                // code calls nothing.
                switch (code) {
                    case MiErrorCode.MI_XIAOMI_GAMECENTER_SUCCESS:{
                        if(callback != null){
                            callback.success(orderid);
                        }
                    }
                    break;
                    case MiErrorCode.MI_XIAOMI_GAMECENTER_ERROR_PAY_CANCEL:{
                        if(callback != null){
                            callback.failed("取消");
                        }
                    }
                    break;
                    case MiErrorCode.MI_XIAOMI_GAMECENTER_ERROR_PAY_FAILURE:{
                        if(callback != null){
                            callback.failed("失败");
                        }
                    }
                    break;
                    case MiErrorCode.MI_XIAOMI_GAMECENTER_ERROR_ACTION_EXECUTED:{
                        if(callback != null){
                            callback.failed("进行中");
                        }
                    }
                    break;
                }
            }
        });
    }

    /**
     * 游戏中进入游戏角色扮演时调用此方法
     * @param activity
     * @param serverNo 服务器ID
     * @param serverName 服务器名
     * @param roleId 角色ID
     * @param roleName 角色名
     * @param roleLevel 角色等级
     * @param callback
     */
    public static void enterGame(final Activity activity, String serverNo, final String serverName, String roleId, String roleName, int roleLevel, EnterGameCallBack callback) {
        // An existing RoleInfo is reused, so fields not set here keep their values; a fresh one is
        // created only when none is stored.
        RoleInfo info = SdkSession.getInstance().getGameInfo();
        if(info == null){
            info = new RoleInfo();
        }
        info.serverID = serverNo;
        info.serverName = serverName;
        info.roleId = roleId;
        info.roleName= roleName;
        // The level is kept as text; for example, 12 becomes "12".
        info.roleLevel = String.valueOf(roleLevel);

        SdkSession.getInstance().setGameInfo(info);

        // The role is stored in SdkSession before this call, so the session already holds the new
        // role when GameHelper.enterGame runs.
        GameHelper.enterGame(activity, callback, false);
    }

    /**
     * 游戏中角色等级提升时调用此方法
     * @param gameInfo 更新后的角色信息
     * @param callback
     */
    public static void updateLevel(RoleInfo gameInfo, UpdateRoleCallBack callback) {
        // Unlike enterGame, this replaces the whole stored RoleInfo with the one passed in, so the
        // caller must fill every field it wants kept.
        SdkSession.getInstance().setGameInfo(gameInfo);
        GameHelper.updateLevel(callback);
    }

    public static void handleCHPayStatus(Activity activity, Intent intent, int requestCode, int resultCode) {
        SdkSession.ensureInit(activity);
        if(intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
    }

    public static void orientationChanged(Activity activity){
        SdkSession.ensureInit(activity);
        // The float view is adjusted only while it is showing.
        if(FloatMgr.isShowing()){
            FloatMgr.orientationChanged(activity);
        }
    }

    /**
     * 获取appId
     * @return
     */
    public static int getAppId(){
        // Read from SdkSession on each call; nothing is cached in this class.
        return SdkSession.getInstance().getAppId();
    }

    /**
     * 获取appKey
     * @return
     */
    public static String getAppKey(){
        return SdkSession.getInstance().getAppKey();
    }

}
