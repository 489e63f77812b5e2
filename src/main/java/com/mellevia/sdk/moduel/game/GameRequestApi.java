/*
 * Builds and posts the game-side server requests: entering the game, the stat heartbeat, a token
 * check, a blocking token refresh and a role report. Results are written into SdkSession (role
 * info, pay switch, token) and passed back through IRequestListener. Only a successful enterGame
 * starts GameHeart, so the heartbeat timer exists only after the player has entered the game.
 */
package com.mellevia.sdk.moduel.game;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.http.RequestSyncResult;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.local.UserDatabase;
import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.utils.DeviceUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.utils.VerifyFormatUtil;

import java.util.Map;

import org.json.JSONObject;

public class GameRequestApi {

    public static void enterGame(final Activity mActivity, final IRequestListener<String> listener) {
        // Device and network values come from the session's app context; the activity is used only
        // to register the heartbeat receiver.
        final Context mContext = SdkSession.getInstance().getAppContext();
        Params requestParams = new Params();
        //进入游戏请求设置超时
        int timeout = 10 * 1000; // 10s
        requestParams.setTimeOut(timeout);
        requestParams.setPassportUrl("game/enterGame");
        requestParams.setUserId();
        requestParams.setGameInfo();
        requestParams.setSourceInfo(true, false);
        requestParams.setDeviceNo();
        requestParams.setLocalId();
        requestParams.setLongLatitude();
        requestParams.setPlatformId();
        requestParams.setKV("nw", NetworkUtils.getNetworkType(mContext));
        requestParams.setKV("no", DeviceUtil.getOperators(mContext));
        requestParams.setKV("mt", Build.MODEL);
        requestParams.setKV("sysv", Build.VERSION.SDK_INT);
        requestParams.setKV("mac", SdkSession.getInstance().getMac());
        HttpClient.postGetMap(requestParams, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> result) {
                if (result != null) {
                    String serverId = result.get("server_id");
                    String roleId = result.get("role_id");
                    String sessionId = result.get("session_id");
                    String paySwitch = result.get("pay_identity_type");
                    // Success needs both server_id and role_id to be non-empty. Anything else,
                    // including a null map, falls through to the generic failure below.
                    if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(roleId)) {
                        if (TextUtils.isEmpty(sessionId)) {
                            sessionId = String.valueOf(System.currentTimeMillis() / 1000);
                        }
                        // Reuses the existing RoleInfo, so its other fields are kept and only
                        // serverID and roleId are overwritten.
                        RoleInfo gameInfo = SdkSession.getInstance().getGameInfo();
                        if (null == gameInfo) {
                            gameInfo = new RoleInfo();
                        }
                        gameInfo.serverID = serverId;
                        gameInfo.roleId = roleId;
                        SdkSession.getInstance().setGameInfo(gameInfo);
                        // The pay switch is stored as received and is null when the key is absent.
                        SdkSession.getInstance().setPaySwitch(paySwitch);
                        // The listener is told of success, with a null payload, before the
                        // heartbeat is registered.
                        if (listener != null) {
                            listener.success(null);
                        }
                        GameHeart.registerAndSend(mActivity);//启动游戏心跳定时
                        return;
                    }
                }
                if (listener != null) {
                    listener.failed(0, "未知错误,接收参数失败(120)");
                }
            }

            @Override
            public void failed(int errCode, String errMsg) {
                if (listener != null) {
                    // The server's error code is replaced by 0; only the message is passed on.
                    listener.failed(0, errMsg);
                }
            }
        });
    }

    /**
     * Posts account, device and network details to stat/gameHeart. Only a successful post with
     * refresh true goes on to tokenRefresh, with no listener; failures are dropped silently.
     */
    public static void send(final boolean refresh) {
        SdkSession session = SdkSession.getInstance();
        Params requestParams = new Params();
        requestParams.setPassportUrl("stat/gameHeart");
        requestParams.setUserId();
        requestParams.setGameInfo();
        requestParams.setDeviceNo();
        requestParams.setKV("account", session.getUserName());
        requestParams.setKV("mt", Build.MODEL);
        requestParams.setKV("no", DeviceUtil.getOperators(session.getAppContext()));
        requestParams.setKV("nw", NetworkUtils.getNetworkType(session.getAppContext()));
        HttpClient.postGetMap(requestParams, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                LogUtil.debugLog(TAG, "post_success");
                if (refresh) {
                    GameRequestApi.tokenRefresh(null);
                }
            }

            @Override
            public void failed(int errCode, String errMsg) {
            }
        });
    }


    /**
     * listener may be null, in which case the result is only logged. Both outcomes are logged at
     * error level.
     */
    public static void tokenRefresh(final IRequestListener<Map<String, String>> listener) {
        Params requestParams = new Params();
        requestParams.setPassportUrl("kid/check");
        requestParams.setUserId();
        HttpClient.postGetMap(requestParams, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                LogUtil.errorLog(TAG, "TokenRefresh success");
                if (listener != null) {
                    listener.success(data);
                }
            }

            @Override
            public void failed(int errCode, String errMsg) {
                LogUtil.errorLog(TAG, "TokenRefresh fail：" + errMsg);
                if (listener != null) {
                    listener.failed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * The result comes back directly from HttpClient.postSyncJson, so the caller waits for the
     * request to finish.
     */
    public static boolean tokenRefreshSync() {
        SdkSession session = SdkSession.getInstance();
        String userName = session.getUserName();
        Params requestParams = new Params();
        requestParams.setPassportUrl("sdk/refreshToken");
        // ut is 2 when the user name passes VerifyFormatUtil.isPhoneNum and 1 otherwise.
        requestParams.setKV("ut", VerifyFormatUtil.isPhoneNum(userName) ? 2 : 1);
        requestParams.setKV("account", userName);
        LoginUserInfo account = UserDatabase.getUser(session.getAppContext(), userName);
        String autoToken = null;
        String passwd = null;
        // Without a stored record, both passwd and autoToken stay null and are passed to setKV as
        // they are.
        if (account != null) {
            autoToken = account.autoToken;
            passwd = account.passwd;
        }
        requestParams.setKV("passwd", passwd);
        requestParams.setKV("at", autoToken);

        RequestSyncResult<JSONObject> result = HttpClient.postSyncJson(requestParams);
        // Returns true only when the request succeeds and a non-empty token comes back, which is
        // then stored in the session. Every other case, including a null body or a missing token,
        // returns false and leaves the current token unchanged.
        if (result.isSuccess()) {
            JSONObject jsonData = result.data;
            if (jsonData != null) {
                String token = jsonData.optString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    SdkSession.getInstance().setToken(token);
                    return true;
                }
            }
        }
        return false;
    }

    private static final String TAG = GameRequestApi.class.getSimpleName();

    /**
     * Reports role info to role/report, with uid set from the current user id plus the game info;
     * on success the callback receives null.
     */
    public static void levelUp(final IRequestListener<String> callback) {
        Params params = new Params();
        params.setPassportUrl("role/report");
        params.setKV("uid", SdkSession.getInstance().getCurrentUserId());
        params.setGameInfo();
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                LogUtil.debugLog("LevelUp请求成功");
                if (callback != null) {
                    callback.success(null);
                }
            }

            @Override
            public void failed(int errCode, String errMsg) {
                if (callback != null) {
                    callback.failed(errCode, errMsg);
                }
            }
        });
    }
}
