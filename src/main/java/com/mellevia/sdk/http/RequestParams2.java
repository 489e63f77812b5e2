/*
 * Holds one request's target URL, timeout and string parameter map, which HttpClient2 signs and
 * sends. The default constructor fills the map with app, channel, SDK version and device fields
 * taken from the SdkSession2 singleton and AppPrefs. Callers then add session, role or user fields
 * and choose the URL before sending. getParams returns the live map, so HttpClient2's signing adds
 * "sn" to this object, and removeSignature clears it before a resend.
 */
package com.mellevia.sdk.http;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mellevia.sdk.local.AppPrefs;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.moduel.game.RoleInfo;
import com.mellevia.sdk.moduel.init.SourceInfo;
import com.mellevia.sdk.utils.DeviceUtil;
import com.mellevia.sdk.utils.EmulatorPropertyChecker;
import com.mellevia.sdk.utils.SpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RequestParams2 {

    /**
     * Null until setApiPath, setPayPath or setUrl is called.
     */
    private String url;
    /**
     * Default timeout in milliseconds, passed to the HttpUtils constructor by every send method.
     */
    private int timeoutMs = 8000;
    private Map<String, String> params = new HashMap<>();
    /**
     * Read once when the object is created. The device fields use its context, so the session
     * needs a context before a default instance is built.
     */
    private SdkSession2 config = SdkSession2.getInstance();

    public RequestParams2() {
        addDeviceInfo();
    }

    /**
     * Passing true skips every device field and leaves the map empty.
     */
    public RequestParams2(boolean noDevices) {
        if (!noDevices) {
            addDeviceInfo();
        }
    }

    /**
     * 如果没有保存,则生成一个并保存.
     */
    private String getOrCreateUuid(Context context) {
        // The UUID persists under "DeviceId" through SpUtil, so later calls return the same value
        // until that storage is cleared.
        String udidName = "DeviceId";
        String udid = SpUtil.getString(context, udidName, "");
        if (TextUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString();
            SpUtil.putString(context, udidName, udid);
        }
        return udid;
    }

    /**
     * Tries IMEI, then Build.SERIAL, then ANDROID_ID, taking the first that is non-empty, is not
     * "unknown" or "null" in any case, and has at least 10 characters for IMEI or 6 for the
     * others. If all fail, it falls back to the stored UUID. Example: IMEI "12345" is too short,
     * so a serial "ABC1234" is returned.
     */
    private String getDeviceId() {
        Context context = config.getContext();
        String deviceId = DeviceUtil.getImei(context);
        if (TextUtils.isEmpty(deviceId) || "unknown".equals(deviceId.toLowerCase()) || "null".equals(deviceId.toLowerCase())
                || deviceId.length() < 10) {
            deviceId = Build.SERIAL;
            if (TextUtils.isEmpty(deviceId) || "unknown".equals(deviceId.toLowerCase()) || "null".equals(deviceId.toLowerCase())
                    || deviceId.length() < 6) {
                deviceId = Settings.System.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
                if (TextUtils.isEmpty(deviceId) || "unknown".equals(deviceId.toLowerCase())
                        || "null".equals(deviceId.toLowerCase()) || deviceId.length() < 6) {
                    return getOrCreateUuid(context);
                } else {
                    return deviceId;
                }
            } else {
                return deviceId;
            }
        } else {
            return deviceId;
        }
    }

    /**
     * Fields every default request carries. They go through putParam, so null values become "".
     */
    private void addDeviceInfo() {
        putIntParam("app_id", config.getAppId());
        putParam("ch_id", AppPrefs.getGameChannel(config.getContext()));
        putParam("jrttch", AppPrefs.getGameChannelToutiao(config.getContext()));
        putParam("v", config.getSdkVersion());
        //这里是存放mac地址的地方
        String macAddress = config.getMac();
        putParam("mac", macAddress);
        String deviceId = DeviceUtil.getImei(config.getContext());
        // imei is sent empty when it is missing or "null". There is no length check here, unlike
        // getDeviceId.
        putParam("imei", TextUtils.isEmpty(deviceId) || "null".equals(deviceId.toLowerCase()) ? "" : deviceId);
        // Sent as "0" when an emulator is detected, "1" otherwise.
        putParam("is_real_machine", EmulatorPropertyChecker.isAndroidEmulator() ? "0" : "1");
        putParam("device", Build.MODEL);
        putParam("os_ver", Build.VERSION.RELEASE);
        putParam("server_device_no", AppPrefs.getServerDeviceNo(config.getContext()));
        try {
            // Any exception during the lookup is swallowed, and "" + secure turns a null into the
            // text "null".
            String secure = Settings.Secure.getString(config.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            putParam("android_id", "" + secure);
        } catch (Exception ignored) {
        }
        addDeviceIds();
    }

    /**
     * Drops the "sn" that HttpClient2 adds while building a signed body, so a resend is signed
     * from the original fields.
     */
    public void removeSignature() {
        params.remove("sn");
    }

    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Appends the path to the fixed API base, replacing any URL set earlier.
     */
    public void setApiPath(String apiPath) {
        this.url = "https://api.gamesdk.example/an/" + apiPath;
    }

    public void putIntParam(String key, int value) {
        String valStr = String.valueOf(value);
        putParam(key, valStr);
    }

    /**
     * Null or empty values are stored as "". The key still appears in the JSON body but is left
     * out of the signature join.
     */
    public void putParam(String key, String valStr) {
        if (TextUtils.isEmpty(valStr)) {
            valStr = "";
        }
        params.put(key, valStr);
    }

    /**
     * sid and gv come from the init config. Before that config exists they default to 0 and "0".
     */
    public void addSessionParams(boolean addSid, boolean addGv) {
        int sid = 0;
        String gv = null;
        SourceInfo initConfig = config.getInitConfig();
        if (initConfig != null) {
            gv = String.valueOf(initConfig.version);
            sid = initConfig.sourceId;
        }
        if (addSid) {
            putIntParam("sid", sid);
        }
        if (addGv) {
            putParam("gv", gv == null ? "0" : gv);
        }
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Appends the path to the fixed payment base, replacing any URL set earlier.
     */
    public void setPayPath(String payPath) {
        url = "https://pay-sdk.payhost.example/" + payPath;
    }

    public int getTimeout() {
        return timeoutMs;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void addDeviceName() {
        putParam("dn", config.getGameId());
    }

    /**
     * Reads the session role info without a null check, so a role must be set first, unlike
     * addServerId.
     */
    public void addRoleInfo() {
        RoleInfo roleInfo = SdkSession2.getInstance().getRoleInfo();
        putParam("role_id", roleInfo.roleId);
        putParam("role_name", roleInfo.roleName);
        putParam("server_id", roleInfo.serverID);
        putParam("server_name", roleInfo.serverName);
        putParam("diamonds", roleInfo.diamonds);
        putParam("level", roleInfo.roleLevel);
        putParam("amount", roleInfo.amount);
        putParam("power", roleInfo.power);
        putParam("online", roleInfo.online);
        putParam("ext", roleInfo.ext);
    }

    /**
     * udid is the persisted UUID, ssn is the SIM serial, and both oaid fields come from the
     * session, with null stored as "". If the telephony lookup throws, ssn stays null and is
     * stored as "".
     */
    public void addDeviceIds() {
        Context context = config.getContext();
        String simSerial = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            getDeviceId();
            // Concatenating with "" turns a null serial into the text "null".
            simSerial = "" + telephonyManager.getSimSerialNumber();
        } catch (Exception ignored) {
        }
        String udid = getOrCreateUuid(context);

        putParam("udid", udid);

        putParam("ssn", simSerial);
        putParam("oaid_old", config.getOaid()==null?"":config.getOaid());
        putParam("oaid", config.getThirdOaid()==null?"":config.getThirdOaid());
    }

    public void addReserved() {

    }

    public void addPlatform() {
        putIntParam("pf", config.getPlatformId());
    }

    /**
     * "si" falls back to "0" when there is no role or no server id.
     */
    public void addServerId() {
        String serverId = null;
        RoleInfo roleInfo = SdkSession2.getInstance().getRoleInfo();
        if (roleInfo != null)
            serverId = roleInfo.serverID;
        putParam("si", serverId == null ? "0" : serverId);
    }

    /**
     * postSyncJson calls this before resending after a token refresh, so the new request carries
     * the current user id.
     */
    public void addUserId() {
        putParam("uid", config.getUserId());
    }
}
