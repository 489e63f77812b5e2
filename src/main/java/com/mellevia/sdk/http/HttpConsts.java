/*
 * Holds the shared constants of the HTTP layer: the two server base addresses, the success code,
 * error identifiers, the key names for response fields and the key names for request parameters.
 * Params joins the base addresses with relative paths and uses the PARAMS_* names as keys of its
 * request map. RequestSyncResult compares against CODE_SUCCESS. isTokenInvalid is the one piece of
 * logic here, and TokenAwareCallBack uses it to decide whether a failed request should trigger a
 * token refresh and a resend.
 */
package com.mellevia.sdk.http;

import android.text.TextUtils;

public class HttpConsts {

    // The system properties point the SDK at another server, such as the stand-in in tests.
    public static final String HOST_PASSPORT = System.getProperty("fjd.host.passport", "https://api.passport.example/an/"); //用户中心
    public static final String HOST_PAY = System.getProperty("fjd.host.pay", "https://pay-sdk.example/"); //支付中心

    /**
     * RequestSyncResult.isSuccess treats exactly this code as success, and every other value,
     * including other 2xx codes, as failure.
     */
    public static final int CODE_SUCCESS = 200;


    public static final String POST_PARAMS_DATA = "data";
    /**
     * These two symbols are the separator between pairs and the separator between a key and its
     * value, as in "a=1&b=2".
     */
    public static final String STR_SPLICE_SYMBOL = "&";//字符串拼接符号
    public static final String STR_EQUAL_OPERATION = "=";//做等于操作符

    public static final String ERROR_CODE_PARAMS_VALID = "";

    /**
     * isTokenInvalid matches this as a prefix of the error message, not as an exact message.
     */
    public static final String ERROR_MSG_TOKEN_INVALID = "[206]";

    public static final String ERROR_JSON_EXCEPTION = "error_json_exception";
    public static final String ERROR_RESPONSE_NULL = "error_response_null";
    public static final String ERROR_RESPONSE_RESULT_NULL = "error_response_result_null";

    //================================================
    public static final String RESULT_PARAMS_CODE = "code";
    /**
     * RESULT_PARAMS_CODE, RESULT_PARAMS_DATA and RESULT_PARAMS_MSG line up with the code, data and
     * msg fields of RequestSyncResult.
     */
    public static final String RESULT_PARAMS_DATA = "data";
    public static final String RESULT_PARAMS_MSG = "msg";
    public static final String RESULT_PARAMS_TOKEN = "token";
    public static final String RESULT_PARAMS_USER_ID = "uid";
    public static final String RESULT_PARAMS_USER_FLAG = "user_flag";
    public static final String RESULT_PARAMS_USER_NAME = "username";
    public static final String RESULT_PARAMS_IS_BIND_PHONE = "is_bind_mobile";
    public static final String RESULT_PARAMS_NICK_NAME = "nickname";
    public static final String RESULT_PARAMS_PASSWORD = "passwd";
    public static final String RESULT_PARAMS_MOBILE = "mobile";
    public static final String RESULT_PARAMS_TOKEN_ID = "token_id";
    public static final String RESULT_PARAMS_EMAIL = "email";
    public static final String RESULT_PARAMS_AUTH_IDENTITY = "auth_identity";
    public static final String RESULT_PARAMS_IDENTITY_TYPE = "identity_type";
    public static final String RESULT_PARAMS_ACCOUNT_FACE = "accountface";
    public static final String RESULT_PARAMS_VERSION_CODE = "version_code";
    public static final String RESULT_PARAMS_GAME_UPDATE_CONTENT = "version_state";
    public static final String RESULT_PARAMS_GAME_UPDATE_URL = "apk_url";
    public static final String RESULT_PARAMS_RSA_PRIVATE = "rsa_private";
    public static final String RESULT_PARAMS_PAY_IDENTITY = "pay_identity_type";
    public static final String RESULT_PARAMS_SDK_ORDER_NO = "sdk_orderno";
    public static final String RESULT_PARAMS_PARTNER = "partner";
    public static final String RESULT_PARAMS_SELLER = "seller";
    public static final String RESULT_PARAMS_NOTIFY_URL = "notify_url";
    public static final String RESULT_PARAMS_SESSION_ID = "session_id";

    /**
     * These constants name fields carried in responses, so a change here alters which field a
     * reader looks up without any compile error.
     */
    public static final String RESULT_PARAMS_AUTO_TOKEN = "auto_token";
    public static final String RESULT_PARAMS_QID = "";
    public static final String RESULT_PARAMS_ROLE_ID = "role_id";
    public static final String RESULT_PARAMS_SERVER_ID = "server_id";
    public static final String RESULT_PARAMS_TN = "";

    public static final String RESULT_PARAMS_MSG_ID = "msg_id";
    public static final String RESULT_PARAMS_MSG_TYPE = "msg_type";
    public static final String RESULT_PARAMS_MSG_SHOW_TYPE = "msg_show_type";
    public static final String RESULT_PARAMS_MSG_EXPIRE_TIME = "msg_expire_time";
    public static final String RESULT_PARAMS_MSG_CONTENT = "msg_content";
    public static final String RESULT_PARAMS_MSG_LINK = "msg_link";
    public static final String RESULT_PARAMS_IMG_URL = "img_url";
    public static final String RESULT_PARAMS_IMG_LINK = "img_link";
    public static final String RESULT_PARAMS_H5_URL = "h5_url";
    public static final String RESULT_PARAMS_CHD = "";

    public static final String RESULT_PARAMS_CHB = "";
    public static final String RESULT_PARAMS_SILVER = "silver";
    public static final String RESULT_PARAMS_PSW = "";
    public static final String RESULT_PARAMS_PAY_SORT= "pay_sort";
//================================================


    //post请求参数key----------------------------
    public static final String PARAMS_AUTO_TOKEN = "";
    public static final String PARAMS_BIND_PHONE = "";
    public static final String PARAMS_ANDROID_ID = "";
    public static final String PARAMS_AUTH_CODE = "";
    public static final String PARAMS_BURY_DATA = "";
    public static final String PARAMS_CHANNEL_USER_ID = "";
    /**
     * Params keeps request values in a HashMap. Constants whose strings are equal therefore
     * address one entry, and whichever setKV runs later replaces the earlier value.
     */
    public static final String PARAMS_CITY = "pos";
    public static final String PARAMS_COUPON_CODE = "";
    public static final String PARAMS_COUPON_AMT = "";
    public static final String PARAMS_CP_ROLE_ID = "";
    public static final String PARAMS_CP_S_NAME = "";
    public static final String PARAMS_DEVICE_NO = "";
    /**
     * The value under this key comes from Params.getUUID, which creates it once and keeps it in
     * SpUtil storage, so repeated requests send the same value.
     */
    public static final String PARAMS_DEVICE_ID = "udid";
    public static final String PARAMS_DEVICE_OAID = "oaid";
    public static final String PARAMS_EMAIL = "";
    public static final String PARAMS_FROM = "";
    public static final String PARAMS_GAME_ID = "app_id";
    public static final String PARAMS_GAME_PRODUCT = "";
    public static final String PARAMS_GAME_MONEY = "";
    public static final String PARAMS_GAME_EXTRA = "";
    public static final String PARAMS_GAME_VERSION = "";
    public static final String PARAMS_H5_FILE = "";
    public static final String PARAMS_H5_HASH = "hh";
    public static final String PARAMS_IMEI = "";
    public static final String PARAMS_LATITUDE = "";
    public static final String PARAMS_LONGITUDE = "";
    public static final String PARAMS_MOBILE_TYPE = "";
    public static final String PARAMS_MSG_ID = "";
    public static final String PARAMS_MSG_IMG_TYPE = "";
    public static final String PARAMS_MSG_READ_ID = "mid";
    public static final String PARAMS_NEED_SILVER = "";
    public static final String PARAMS_NEED_CHB = "";

    public static final String PARAMS_NETWORK_TYPE = "";
    public static final String PARAMS_OPERATOR = "";
    public static final String PARAMS_ORDER_AMT = "";
    public static final String PARAMS_PAY_TYPE = "";
    public static final String PARAMS_ROLE_ID = "";
    public static final String PARAMS_ROLE_LEVEL = "";
    public static final String PARAMS_ROLE_NAME = "";
    public static final String PARAMS_REWARD_ID = "";
    public static final String PARAMS_USER_WALLET = "";

    public static final String PARAMS_SDK_ORDER = "";
    public static final String PARAMS_SDK_VERSION = "";
    public static final String PARAMS_SERIAL_NUMBER = "";
    public static final String PARAMS_SERVER_ID = "";
    /**
     * Params.setGameInfo writes role and server fields under literal keys, not through these
     * constants. Renaming a constant here leaves those keys unchanged.
     */
    public static final String PARAMS_SESSION_ID = "ssid";
    public static final String PARAMS_SIGNATURE = "";
    public static final String PARAMS_SOURCE_ID = "";
    public static final String PARAMS_CP_SID = "";
    public static final String PARAMS_THIRD_ACCESS_TOKEN = "";
    public static final String PARAMS_TIMESTAMP = "";
    public static final String PARAMS_TOKEN = "";
    /**
     * This has the same text as RESULT_PARAMS_USER_ID, so one name is used both to send the user
     * id and to read it back.
     */
    public static final String PARAMS_USER_ID = "uid";
    public static final String PARAMS_USER_NAME = "account";
    public static final String PARAMS_PASSWORD = "passwd";
    public static final String PARAMS_QUESTION_ANSWER = "";
    public static final String PARAMS_PLAN_ID = "plan_id";
    public static final String PARAMS_PLATFORM_ID = "";

    public static final String PARAMS_THIRD_ACCOUNT = "";
    public static final String PARAMS_THIRD_PLATFORM = "";
    public static final String PARAMS_RETURN_ACCOUNT = "";
    public static final String PARAMS_CP_ORDER_NO = "";
    public static final String PARAMS_USER_TYPE = "";


    /**
     * The check passes when either the numeric code or the message marks the token as invalid. For
     * example, TokenAwareCallBack.onFailure always passes -1, so errorCode -1 with errorMsg "[206]
     * expired" returns true through the message alone.
     */
    public static boolean isTokenInvalid(int errorCode, String errorMsg) {
        boolean isCodeInvalid = errorCode == 206;
        // The emptiness check comes first, so a null or empty message yields false instead of a
        // NullPointerException from startsWith.
        boolean isMsgInvalid = !TextUtils.isEmpty(errorMsg) && errorMsg.startsWith(ERROR_MSG_TOKEN_INVALID);
        return isCodeInvalid || isMsgInvalid;
    }
}
