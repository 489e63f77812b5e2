/*
 * Static entry points for the passport login endpoints. Each builds Params with an endpoint path
 * and fields and posts it, wrapping the caller's String listener in RequestListener.
 * RequestListener reads the response map, saves or updates the account in UserDatabase depending
 * on the login type and on whether a password is known, writes identity and status fields into
 * SdkSession, and then forwards success. createAutoName is the only synchronous call and returns
 * the new user name directly.
 */
package com.mellevia.sdk.moduel.login;

import android.content.Context;
import android.text.TextUtils;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.http.RequestSyncResult;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.local.UserDatabase;
import com.mellevia.sdk.utils.JsonUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.VerifyFormatUtil;

import java.util.Map;

import org.json.JSONObject;

public class LoginRequestApi {
    private static final String TAG = LoginRequestApi.class.getSimpleName();

    /**
     * TYPE_LOGIN_NORMAL and TYPE_LOGIN_REGISTER share the value 1, so RequestListener treats them
     * identically.
     */
    private static final int TYPE_LOGIN_NORMAL = 1;
    private static final int TYPE_LOGIN_AUTO = 0;
    private static final int TYPE_LOGIN_REGISTER = 1;
    private static final int TYPE_LOGIN_TAPTAP = 3;

    /**
     * 同步请求自动注册接口，返回用户名
     *
     * @return
     */
    public static String createAutoName() {
        // Stays null when the request fails or returns no JSON body.
        String userName = null;
        Params params = new Params();
        params.setPassportUrl("auto/login");
        // Synchronous post: the calling thread waits for the response.
        RequestSyncResult<JSONObject> syncResult = HttpClient.postSyncJson(params);
        if (syncResult.isSuccess()) {
            JSONObject jsonObject = syncResult.data;
            if (jsonObject != null) {
                userName = JsonUtil.getUserName(jsonObject);
            }
        }
        return userName;
    }

    /**
     * 手动注册
     *
     * @param accountHand
     * @param passwd
     * @param listener
     */
    public static void loginRegister(final String accountHand, final String passwd, final IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("hand/reg");
        params.setKV("passwd", passwd);
        params.setKV("account_hand", accountHand);
        // Uses the register type, so the supplied password is stored with the account on success.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_REGISTER, accountHand, passwd, listener));
    }

    /**
     * 自动登陆接口
     *
     * @param listener
     */
    public static void loginRegisterAuto(final IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("auto/login");
        // Starts with an empty name and password; the response's "username" and "passwd" entries
        // fill them in before anything is saved.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_REGISTER, "", "", listener));
    }

    /**
     * 通过手机号登录验证码接口
     *
     * @param mobile
     * @param authCode
     * @param listener
     */
    public static void phoneRegister(final String mobile, final String authCode, final IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("sms/login");
        params.setKV("mobile", mobile);
        params.setKV("code", authCode);
        // The password is empty, so the account is stored only if the response itself carries a
        // "passwd" entry.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_REGISTER, mobile, "", listener));
    }

    /**
     * 账号登录
     *
     * @param userName
     * @param password
     * @param listener
     */
    public static void loginNormal(final String userName, final String password, final IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("ly/login");
        params.setKV("userId", userName);
        params.setKV("session", password);
        // The user name is sent as "userId" and the password as "session"; the same "ly/login"
        // path is used for TapTap.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_REGISTER, userName, password, listener));
    }

    /**
     * TapTap token登陆
     *
     * @param accessToken
     * @param macKey
     * @param listener
     */
    public static void loginTapTap(final String accessToken, final String macKey, final IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("ly/login");
        params.setKV("access_token", accessToken);
        params.setKV("mac_key", macKey);
        // The access token stands in as the user name unless the response returns "username"; the
        // TapTap type never writes to UserDatabase.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_TAPTAP, accessToken, macKey, listener));
    }

    /**
     * 自动登陆,token登陆
     *
     * @param userName  账号
     * @param autoToken 自动登录获取的token
     * @param listener  回调
     */
    public static void loginAuto(final String userName, final String autoToken, final IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("login/autoLogin");
        params.setLocalId();
        params.setLongLatitude();
        params.setDeviceNo();
        params.setKV("account", userName);
        params.setKV("at", autoToken);
        // "ut" is 2 for a phone-number account and 1 otherwise, e.g. an 11-digit mobile number
        // that passes isPhoneNum gives 2.
        params.setKV("ut", VerifyFormatUtil.isPhoneNum(userName) ? 2 : 1);
        String channelFlag = DataStorage.getChannel(SdkSession.getInstance().getAppContext());
        params.setKV("plan_id", channelFlag);
        // Passes a null password with the auto type, so a new record created for this login has no
        // password unless the response supplies one.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_AUTO, userName, null, listener));
    }

    static class RequestListener implements IRequestListener<Map<String, String>> {
        private int type;
        private String userName;
        private String passwd;
        private IRequestListener<String> listener;

        public RequestListener(int type, String userName, String passwd, IRequestListener<String> listener) {
            this.type = type;
            this.userName = userName;
            this.passwd = passwd;
            this.listener = listener;
        }

        @Override
        public void success(Map<String, String> map) {
            if (map != null) {
                String userId = map.get("uid");
                String autoToken = map.get("auto_token");
                String loginSwitch = map.get("fcm");
                String isAdult = map.get("is_adult");
                String isAuth = map.get("is_realname");
                // Values from the response override those given to the constructor.
                if (map.containsKey("passwd")) passwd = map.get("passwd");
                if (map.containsKey("username")) userName = map.get("username");
                AccountEntry account = new AccountEntry();
                account.boundMobile = map.get("mobile");
                String isBoundPhone = "0";
                // The account counts as phone-bound ("1") exactly when the response has a
                // non-empty "mobile".
                if (!TextUtils.isEmpty(account.boundMobile)) isBoundPhone = "1";
                // Both a user name and a uid are required; without either, nothing is saved or
                // written to the session.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userId)) {
                    failed(0, "未知错误,接收参数失败(120)");
                    return;
                }
                Context context = SdkSession.getInstance().getAppContext();
                LoginUserInfo userInfo = UserDatabase.getUser(context, userName);
                // Traced cases: normal or register with a password creates or updates the record
                // with password and token; auto with an existing record updates only the token;
                // auto with no record saves a new one; TapTap, or register without a password,
                // saves nothing.
                if ((type == TYPE_LOGIN_NORMAL || type == TYPE_LOGIN_REGISTER) && !TextUtils.isEmpty(passwd)) {
                    if (userInfo == null) {
                        userInfo = new LoginUserInfo();
                        userInfo.userName = userName;
                        userInfo.passwd = passwd;
                        userInfo.autoToken = autoToken;
                        UserDatabase.saveUser(context, userInfo);
                    } else {
                        userInfo.passwd = passwd;
                        userInfo.autoToken = autoToken;
                        UserDatabase.updateUser(context, userInfo);
                    }
                } else if (type == TYPE_LOGIN_AUTO && userInfo != null) {
                    userInfo.autoToken = autoToken;
                    UserDatabase.updateUser(context, userInfo);
                } else if (type != TYPE_LOGIN_TAPTAP && type == TYPE_LOGIN_AUTO) {
                    userInfo = new LoginUserInfo();
                    userInfo.userName = userName;
                    userInfo.passwd = passwd;
                    userInfo.autoToken = autoToken;
                    UserDatabase.saveUser(context, userInfo);
                }
                // The session is updated for every successful response, whatever was saved
                // locally.
                SdkSession localStore = SdkSession.getInstance();
                localStore.setAccountEntry(account);
                localStore.setUserName(userName);
                localStore.setUserId(userId);
                localStore.setToken(map.get("token"));
                localStore.setIsBoundPhone(isBoundPhone);
                localStore.setAuth(isAuth);
                localStore.setAdult(isAdult);
                localStore.setLoginSwitch(loginSwitch);
                if (listener != null) {
                    listener.success(account.isFirstLogin);
                }
            } else {
                failed(0, "未知错误,接收参数失败(120)");
            }
        }

        @Override
        public void failed(int code, String error) {
            // Failures are logged and forwarded unchanged; a null listener swallows them.
            LogUtil.debugLog(TAG, "failed:" + error);
            if (listener != null) {
                listener.failed(code, error);
            }
        }
    }
}
