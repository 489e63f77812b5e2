/*
 * Sends each kind of login or registration request and routes every response through
 * LoginCallback. Each public method builds a RequestParams2 with an API path and its fields, then
 * posts it with a LoginCallback that carries a login type, the account and the password.
 * fetchAutoToken is the one synchronous call and returns its token directly. On success
 * LoginCallback saves or updates the account in UserDatabase, fills SdkSession2 with the user's
 * details and reports to the caller's listener. A response without a user name and a uid becomes a
 * failure.
 */
package com.mellevia.sdk.moduel.login;

import android.content.Context;
import android.text.TextUtils;

import com.mellevia.sdk.http.HttpClient2;
import com.mellevia.sdk.http.RequestSyncResult;
import com.mellevia.sdk.http.RequestParams2;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.AppPrefs;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.local.UserDatabase;
import com.mellevia.sdk.utils.VerifyFormatUtil;
import com.mellevia.sdk.utils.JsonUtil;
import com.mellevia.sdk.utils.LogUtil;

import java.util.Map;

import org.json.JSONObject;

public class LoginRequestApi2 {
    private static final String TAG;
    private static final int TYPE_AUTO = 0;
    private static final int TYPE_ACCOUNT = 1;
    private static final int TYPE_QUICK = 3;
    /**
     * Has the same value, 1, as TYPE_ACCOUNT, so LoginCallback handles registrations and password
     * logins identically.
     */
    private static final int TYPE_REGISTER = 1;

    static {
        TAG = LoginRequestApi2.class.getSimpleName();
    }

    public static String getTag() {
        return LoginRequestApi2.TAG;
    }

    public static void autoLogin(IRequestListener<String> callback) {
        RequestParams2 params = new RequestParams2();
        params.setApiPath("auto/login");
        // Sends an empty account and password. The callback succeeds only if the response supplies
        // username, and it stores the account only if the response also supplies passwd.
        HttpClient2.postMap(params, new LoginCallback(TYPE_REGISTER, "", "", callback));
    }

    public static void autoLoginWithToken(String account, String token, IRequestListener<String> callback) {
        RequestParams2 params = new RequestParams2();
        params.setApiPath("login/autoLogin");
        params.addDeviceIds();
        params.addReserved();
        params.addDeviceName();
        params.putParam("account", account);
        params.putParam("at", token);
        // ut is 2 when the account passes VerifyFormatUtil.isPhoneNum and 1 otherwise.
        params.putIntParam("ut", VerifyFormatUtil.isPhoneNum(account) ? 2 : 1);
        params.putParam("plan_id", AppPrefs.getGameChannel(SdkSession2.getInstance().getContext()));
        // The password is null here. TYPE_AUTO then refreshes only the token of an account that is
        // already stored, or saves a new record with whatever password the response returns.
        HttpClient2.postMap(params, new LoginCallback(TYPE_AUTO, account, null, callback));
    }

    public static String fetchAutoToken() {
        RequestParams2 params = new RequestParams2();
        params.setApiPath("auto/login");
        // Blocks until the response arrives; a failed request and an empty body both give null.
        RequestSyncResult<JSONObject> result = HttpClient2.postSyncJson(params);
        if (result.isSuccess()) {
            JSONObject json = result.data;
            if (json != null) {
                return JsonUtil.getAutoToken(json);
            }
        }

        return null;
    }

    public static void loginWithPassword(String account, String password, IRequestListener<String> callback) {
        RequestParams2 params = new RequestParams2();
        params.setApiPath("account/login");
        params.putParam("passwd", password);
        params.putParam("account", account);
        HttpClient2.postMap(params, new LoginCallback(TYPE_ACCOUNT, account, password, callback));
    }

    public static void registerByHand(String account, String password, IRequestListener<String> callback) {
        RequestParams2 params = new RequestParams2();
        params.setApiPath("hand/reg");
        params.putParam("passwd", password);
        params.putParam("account_hand", account);
        HttpClient2.postMap(params, new LoginCallback(TYPE_REGISTER, account, password, callback));
    }

    public static void loginByAccessToken(String accessToken, String macKey, IRequestListener<String> callback) {
        RequestParams2 params = new RequestParams2();
        params.setApiPath("ly/login");
        params.putParam("access_token", accessToken);
        params.putParam("mac_key", macKey);
        // The access token and mac key are passed in as account and password. TYPE_QUICK matches
        // neither storing branch, so this path never writes to UserDatabase, and the session user
        // name is the access token unless the response sends username.
        HttpClient2.postMap(params, new LoginCallback(TYPE_QUICK, accessToken, macKey, callback));
    }

    public static void loginBySms(String mobile, String code, IRequestListener<String> callback) {
        RequestParams2 params = new RequestParams2();
        params.setApiPath("sms/login");
        params.putParam("mobile", mobile);
        params.putParam("code", code);
        // The mobile number becomes the user name only when the response has no username, and the
        // empty password keeps the account out of UserDatabase unless passwd comes back.
        HttpClient2.postMap(params, new LoginCallback(TYPE_REGISTER, mobile, "", callback));
    }

    public static class LoginCallback implements IRequestListener<Map<String, String>> {
        private IRequestListener<String> callback;
        private String account;
        private String password;

        private int loginType;

        public LoginCallback(int loginType, String account, String password, IRequestListener<String> callback) {
            super();
            this.loginType = loginType;
            this.account = account;
            this.password = password;
            this.callback = callback;
        }

        @Override  // com.mellevia.sdk.http.IRequestListener
        public void failed(int code, String msg) {
            LogUtil.debugLog(LoginRequestApi2.getTag(), "failed:" + msg);
            if(this.callback != null) {
                this.callback.failed(code, msg);
            }
        }

        @Override  // com.mellevia.sdk.http.IRequestListener
        public void success(Map<String, String> dataMap) {
            String userId;
            if(dataMap != null) {
                userId = dataMap.get("uid");
                String token = dataMap.get("auto_token");
                String isAuth = dataMap.get("is_realname");
                String loginSwitch = dataMap.get("fcm");
                String isAdult = dataMap.get("is_adult");

                // Values from the server replace the ones that were sent, so both the stored
                // record and the session use the server's name and password.
                if(dataMap.containsKey("passwd")) {
                    this.password = dataMap.get("passwd");
                }

                if(dataMap.containsKey("username")) {
                    this.account = dataMap.get("username");
                }

                // This local AccountEntry shadows the account field: from here on, this.account is
                // the user name and account is the entry handed to the session.
                AccountEntry account = new AccountEntry();
                account.boundMobile = dataMap.get("mobile");
                String isBoundPhone = TextUtils.isEmpty(account.boundMobile) ? "0" : "1";
                // Both a user name and a uid are required; without either, control falls through
                // to the failure at the end.
                if(!TextUtils.isEmpty(this.account) && !TextUtils.isEmpty(userId)) {
                    Context context = SdkSession2.getInstance().getContext();
                    LoginUserInfo info = UserDatabase.getUser(context, this.account);
                    // An empty password skips storage. For example, an SMS login whose response
                    // has no passwd is not saved.
                    if((this.loginType == TYPE_REGISTER || this.loginType == TYPE_ACCOUNT) && (!TextUtils.isEmpty(this.password))) {
                        if(info == null) {
                            info = new LoginUserInfo();
                            info.userName = this.account;
                            info.passwd = this.password;
                            info.autoToken = token;
                            UserDatabase.saveUser(context, info);
                        }
                        else {
                            info.passwd = this.password;
                            info.autoToken = token;
                            UserDatabase.updateUser(context, info);
                        }
                    }
                    else if(this.loginType == TYPE_AUTO) {
                        if(info == null) {
                            info = new LoginUserInfo();
                            info.userName = this.account;
                            info.passwd = this.password;
                            info.autoToken = token;
                            UserDatabase.saveUser(context, info);
                        }
                        else {
                            // An account that is already stored keeps its saved password; only its
                            // token changes.
                            info.autoToken = token;
                            UserDatabase.updateUser(context, info);
                        }
                    }

                    // The session is filled after the database write and before the listener runs,
                    // so the listener can already read the new user from SdkSession2.
                    SdkSession2 session = SdkSession2.getInstance();
                    session.setAccountEntry(account);
                    session.setUserName(this.account);
                    session.setUserId(userId);
                    session.setIsBoundPhone(isBoundPhone);
                    session.setAuth(isAuth);
                    session.setAdult(isAdult);
                    session.setLoginSwitch(loginSwitch);
                    if(this.callback != null) {
                        this.callback.success(account.isFirstLogin);
                    }

                    return;
                }
            }

            // Reached when dataMap is null or the user name or uid is empty. The failure is
            // reported with code 0 through failed, which also logs it.
            this.failed(0, "未知错误,接收参数失败(120)");
        }
    }

}
