/*
 * Builds the key/value body, URL and timeout for one POST request. Unless the probe constructor is
 * asked to skip it, construction fills in default fields taken from SdkSession, DataStorage and
 * the device: app id, channel, SDK version, MAC, IMEI, emulator flag, model, OS release, server
 * device number, android id, and the identifiers written by setLocalId. Callers then add
 * request-specific values through setKV and the named setters, and choose the address with setUrl,
 * setPassportUrl or setPayUrl. The HTTP layer reads the result back through getUrl, getTimeOut and
 * getData, and every value is stored as a string.
 */
package com.mellevia.sdk.http;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.game.RoleInfo;
import com.mellevia.sdk.moduel.init.SourceInfo;
import com.mellevia.sdk.utils.AndroidEmulatorChecker;
import com.mellevia.sdk.utils.DeviceUtil;
import com.mellevia.sdk.utils.SpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 封装post参数
 * 构成结构：dataMap
 */
public class Params {

    /**
     * The session is captured once in the constructor. setServerId and setGameInfo fetch
     * SdkSession.getInstance() again instead of using this field.
     */
    private SdkSession session;
    /**
     * The timeout starts at 8000 in both constructors and is only passed on through getTimeOut.
     */
    private int timeOut;
    private String url;
    private Map<String, String> dataMap;

    public Params() {
        this.timeOut = 8000;
        this.dataMap = new HashMap<>();
        this.session = SdkSession.getInstance();
        setDefault();
    }

    /**
     * With isProbe set to true the map starts empty, and only what the caller adds is sent.
     */
    public Params(boolean isProbe) {
        this.timeOut = 8000;
        this.dataMap = new HashMap<>();
        this.session = SdkSession.getInstance();
        if (!isProbe) {
            setDefault();
        }
    }

    /**
     * 设置请求超时时间
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * 设置请求地址
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 用户中心地址，使用相对路径，使用时需要与HOST地址拼接
     *
     * @param url 子地址
     */
    public void setPassportUrl(String url) {
        this.url = HttpConsts.HOST_PASSPORT + url;
    }

    /**
     * 支付中心地址，使用相对路径，使用时需要与HOST地址拼接
     *
     * @param url 子地址
     */
    public void setPayUrl(String url) {
        this.url = HttpConsts.HOST_PAY + url;
    }

    public String getUrl() {
        return url;
    }

    public int getTimeOut() {
        return timeOut;
    }

    /**
     * This returns the live map, not a copy, so a caller that edits it changes what this Params
     * sends.
     */
    public Map<String, String> getData() {
        return dataMap;
    }

    /**
     * 设置字符参数
     */
    public void setKV(String key, String value) {
        // A null or empty value is stored as HttpConsts.PARAMS_AUTH_CODE, so the map never holds a
        // null value. For example, setKV("mac", null) stores PARAMS_AUTH_CODE.
        dataMap.put(key, TextUtils.isEmpty(value) ? HttpConsts.PARAMS_AUTH_CODE : value);
    }

    /**
     * 设置int参数
     */
    public void setKV(String key, int value) {
        // String.valueOf never returns an empty string, so int values are never replaced; for
        // example, 0 is sent as "0".
        setKV(key, String.valueOf(value));
    }

    /**
     * 设置默认参数
     */
    private void setDefault() {
        setKV(HttpConsts.PARAMS_GAME_ID, session.getAppId()); //产品id
        setKV(HttpConsts.PARAMS_CP_SID, DataStorage.getChannel(session.getAppContext())); //渠道
        setKV(HttpConsts.PARAMS_CHANNEL_USER_ID, DataStorage.getChannelToutiao(session.getAppContext())); //头条id
        setKV(HttpConsts.PARAMS_SDK_VERSION, session.getSdkVersion()); //sdk版本号
        setKV("mac", session.getMac()); //mac地址
        String imei = DeviceUtil.getImei(session.getAppContext());
        // An IMEI whose text is "null" in any letter case, such as "NULL", is treated the same as
        // a missing one.
        if (TextUtils.isEmpty(imei) || "null".equals(imei.toLowerCase())) {
            imei = HttpConsts.PARAMS_AUTH_CODE;
        }
        setKV("imei", imei); //imei标识码
        // The flag is "0" when the emulator check reports an emulator and "1" otherwise.
        setKV("is_real_machine",AndroidEmulatorChecker.isAndroidEmulator()?"0":"1");//判断是否模拟器
        setKV("device",Build.MODEL);
        setKV(HttpConsts.PARAMS_MOBILE_TYPE,Build.VERSION.RELEASE);
        setKV("server_device_no", DataStorage.getServerDeviceNo(session.getAppContext()));
        //设备唯一标示
        String android_id = "";
        try{
            Context context = session.getAppContext();
            // Appending to "" turns a null result into the text "null", and setKV keeps that text.
            // If an exception is thrown, no android_id entry is written at all.
            android_id+=Settings.Secure.getString(context.getContentResolver(),"android_id");
            setKV("android_id", android_id);
        }catch (Exception ex){

        }

        // This runs last among the defaults, so any entry it writes under a key already used above
        // replaces the earlier value.
        setLocalId(); //这些id 主要作用就是唯一表示设备
    }

    /**
     * 刷新tokenId
     */
    public void setUserId() {
        setKV(HttpConsts.PARAMS_USER_ID, session.getCurrentUserId());
    }

    /**
     * 设置设备号deviceNo
     */
    public void setDeviceNo() {
        setKV(HttpConsts.PARAMS_DEVICE_NO, session.getDeviceNo());
    }

    /**
     * 设置设备标识码
     */
    public void setPlatformId() {
        setKV(HttpConsts.PARAMS_PLATFORM_ID, session.getPlatformId());
    }
    
   
	public void setLongLatitude() {
	}
	
    /**
     * 设置设备唯一标识
     */
    public void setLocalId() {
        String oaidOld = null;
        String oaid = null;
        String simSerial = null;
        String deviceId = null;
        Context context = null;
        try {
            context = session.getAppContext();
            TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            getUniqueId();
            //验证手机及SIM卡是否支持
            simSerial = "" + teleMgr.getSimSerialNumber();

        } catch (Exception e) {
        }
        // This runs outside the try block, so a device id is written even when the telephony
        // lookup fails.
        deviceId = getUUID(context);
        setKV(HttpConsts.PARAMS_DEVICE_ID, deviceId);
        setKV(HttpConsts.PARAMS_SERIAL_NUMBER, simSerial);
        // Missing OAIDs become "", which setKV then swaps for its replacement value. The older
        // value is sent under the key "oaid_old".
        oaidOld = session.getOaid() == null ? "" : session.getOaid();
        oaid = session.getThirdOaid() == null ? "" : session.getThirdOaid();
        setKV(HttpConsts.PARAMS_DEVICE_OAID+"_old", oaidOld);
        setKV(HttpConsts.PARAMS_DEVICE_OAID, oaid);
    }


    /**
     * The method walks a fallback chain: the IMEI if it has at least 10 characters, then
     * Build.SERIAL, then the Android id, each of which needs at least 6 characters, and finally
     * the stored UUID. At every step "unknown" and "null" are rejected in any case. For example, a
     * 9-character IMEI falls through to the serial number.
     */
    private String getUniqueId() {
        Context mContext = session.getAppContext();
        String deviceId = DeviceUtil.getImei(mContext); // 需要动态权限
        if (TextUtils.isEmpty(deviceId) || "unknown".equals(deviceId.toLowerCase()) || "null".equals(deviceId.toLowerCase())
                || deviceId.length() < 10) {
            //序列号
            deviceId = Build.SERIAL;
        }

        if (TextUtils.isEmpty(deviceId) || "unknown".equals(deviceId.toLowerCase())
                || "null".equals(deviceId.toLowerCase()) || deviceId.length() < 6) {
            //ANDROID_ID
            deviceId = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if (TextUtils.isEmpty(deviceId) || "unknown".equals(deviceId.toLowerCase()) || "null".equals(deviceId.toLowerCase())
                || deviceId.length() < 6) {
            //uuid
            deviceId = getUUID(mContext);
        }
        return deviceId;
    }

    /**
     * A random UUID is created only when none is stored under "DeviceId". It is then saved there,
     * so later calls return the same value until that storage is cleared.
     */
    private String getUUID(Context context) {
        String mDeviceId = SpUtil.getString(context, "DeviceId", "");
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = UUID.randomUUID().toString();
            SpUtil.putString(context, "DeviceId", mDeviceId);
        }
        return mDeviceId;
    }


    /**
     * 设置serverId
     */
    public void setServerId() {
        String serverId = null;
        SdkSession session = SdkSession.getInstance();
        RoleInfo roleInfo = session.getGameInfo();
        if (roleInfo != null) {
            serverId = roleInfo.serverID;
        }
        // "0" is sent when there is no role info or when its serverID is null.
        setKV(HttpConsts.PARAMS_SERVER_ID, serverId == null ? "0" : serverId);
    }

    /**
     * 设置角色信息
     */
    public void setGameInfo() {
        // The session must already hold role info, because roleInfo is read field by field with no
        // null check.
        RoleInfo roleInfo = SdkSession.getInstance().getGameInfo();
        setKV("role_id", roleInfo.roleId);
        setKV("role_name", roleInfo.roleName);
        setKV("server_id", roleInfo.serverID);
        setKV("server_name", roleInfo.serverName);
        setKV("diamonds", roleInfo.diamonds);
        setKV("level", roleInfo.roleLevel);
        setKV("amount", roleInfo.amount);
        setKV("power", roleInfo.power);
        setKV("online", roleInfo.online);
        setKV("ext", roleInfo.ext);
    }

    /**
     * 设置sourceId和gameVersion
     */
    public void setSourceInfo(boolean hasSourceId, boolean hasGameVersion) {
        // When there is no source info, sourceId stays 0 and the game version is sent as "0". Each
        // flag decides only whether its own key is written.
        String gameVersion = null;
        int sourceId = 0;
        SourceInfo sourceInfo = session.getSourceInfoEntry();
        if (sourceInfo != null) {
            gameVersion = String.valueOf(sourceInfo.version);
            sourceId = sourceInfo.sourceId;
        }
        if (hasSourceId) {
            setKV(HttpConsts.PARAMS_SOURCE_ID, sourceId);
        }
        if (hasGameVersion) {
            setKV(HttpConsts.PARAMS_GAME_VERSION, gameVersion == null ? "0" : gameVersion);
        }
    }

    //清除sn数据
    public void clearSn() {
        // Only the entry under PARAMS_SERVER_ID is removed; the literal "server_id" entry written
        // by setGameInfo is left in place.
        dataMap.remove(HttpConsts.PARAMS_SERVER_ID);
    }
}
