/*
 * Stores small SDK settings as key–value pairs through SpUtil, with one static save and read pair
 * per setting, so no instance is needed. Each pair shares one key constant, and each reader
 * supplies its own default for the never-saved case, so defaults differ: empty text, null, zero,
 * true or a value the caller passes. Most keys are fixed, but the HTML update time and the
 * bound-tip date add a caller-given suffix, so writer and reader must pass the same one.
 * SdkSession also writes the manifest channel id into this store.
 */
package com.mellevia.sdk.local;

import android.content.Context;

import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.utils.SpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataStorage {
    /**
     * Key of the counter kept by savePayCount, which never lets the stored value pass 2.
     */
    private static final String KEY_AUTH_PAY = "auth_pay_";
    private static final String KEY_IMEI = "imei_";
    /**
     * Public, unlike most keys here, so other code can name the flag that oldInfoReaded sets.
     */
    public static final String KEY_READ_OLD_INFO = "old_";
    private static final String KEY_SERVER_DEVICE_NO = "server_device_no";
    //更新返回值保持
    private static final String KEY_UPDATE_FORCE = "update_force_";
    private static final String KEY_UPDATE_VERSION = "update_version_";
    private static final String KEY_UPDATE_URL = "update_url_";
    private static final String KEY_UPDATE_CONTENT = "update_content_";
    //广告图片地址
    private static final String KEY_AD_PIC_URL = "ad_url_";
    //广告图片超链接绝对路径
    private static final String KEY_AD_PIC_LINK = "ad_link_";
    private static final String KEY_AD_PIC_TIME = "ad_time_";
    //更新维护公告页面
    private static final String KEY_HTML_UPDATE = "html_";
    /**
     * Prefix only: saveBoundTipTime and isBoundTiped add the prompt type, giving one saved date
     * per type.
     */
    private static final String KEY_BOUDN_TIPS_TIME = "bound_tips_time";

    private static final String KEY_FIRST_SHOW_FLOAT_TIP = "ft_";
    /**
     * Public together with KEY_FLOAT_X and KEY_FLOAT_Y; saveFloatPosition writes all three.
     */
    public static final String KEY_FLOAT_IS_LEFT = "fil_";
    public static final String KEY_FLOAT_X = "fx_";
    public static final String KEY_FLOAT_Y = "fy_";
    private static final String KEY_LAST_PAY_TYPE = "pt_";

    private static final String KEY_REGISTLOGIN="tt_registLogin";

    /**
     * Day-only pattern, so the bound-tip check compares calendar days in the device's default time
     * zone, not exact moments.
     */
    private static final SimpleDateFormat formart = new SimpleDateFormat("yyyy-MM-dd");
    private static final String KEY_CHANNEL = "game_channel";
    private static final String KEY_CHANNEL_TOUTIAO = "game_channel_toutiao";

    public static void saveServerDeviceNo(Context context, String deviceNo) {
        SpUtil.putString(context, KEY_SERVER_DEVICE_NO, deviceNo);
    }
    public static String getServerDeviceNo(Context context) {
    return SpUtil.getString(context, KEY_SERVER_DEVICE_NO, "");
}
    public static void saveUpdateForce(Context context, int force) {
        SpUtil.putInt(context, KEY_UPDATE_FORCE, force);
    }
    public static int getUpdateForce(Context context) {
        return SpUtil.getInt(context, KEY_UPDATE_FORCE, 0);
    }
    /**
     * Stored as a float and read back as 0 when nothing was saved, so 0 marks an unknown version.
     */
    public static void saveUpdateVersion(Context context, float version) {
        SpUtil.putFloat(context, KEY_UPDATE_VERSION, version);
    }
    public static float getUpdateVersion(Context context) {
        return SpUtil.getFloat(context, KEY_UPDATE_VERSION, 0);
    }
    public static void saveUpdateUrl(Context context, String url) {
        SpUtil.putString(context, KEY_UPDATE_URL, url);
    }
    public static String getUpdateUrl(Context context) {
        return SpUtil.getString(context, KEY_UPDATE_URL, "");
    }
    public static void saveUpdateContent(Context context, String content) {
        SpUtil.putString(context, KEY_UPDATE_CONTENT, content);
    }
    public static String getUpdateContent(Context context) {
        return SpUtil.getString(context, KEY_UPDATE_CONTENT, "");
    }
    public static void savePayCount(Context context) {
        // Counts upward but stops at 2: from 0 it writes 1, from 1 it writes 2, and from 2 or more
        // it returns without writing.
        int count = getPayCount(context);
        if (count > 1) {
            return;
        }
        SpUtil.putInt(context, KEY_AUTH_PAY, count + 1);
    }
    public static int getPayCount(Context context) {
        return SpUtil.getInt(context, KEY_AUTH_PAY, 0);
    }
    public static void IMEIActived(Context context) {
        // One-way flag: nothing in this class writes false, so once set it reads true from then
        // on; oldInfoReaded works the same way.
        SpUtil.putBoolean(context, KEY_IMEI, true);
    }
    public static boolean isIMEIActived(Context context) {
        return SpUtil.getBoolean(context, KEY_IMEI, false);
    }

    public static void oldInfoReaded(Context context) {
        SpUtil.putBoolean(context, KEY_READ_OLD_INFO, true);
    }

    public static boolean isOldInfoReaded(Context context) {
        return SpUtil.getBoolean(context, KEY_READ_OLD_INFO, false);
    }
    public static void saveAdPicUrl(Context context, String url) {
        SpUtil.putString(context, KEY_AD_PIC_URL, url);
    }
    public static String getAdPicUrl(Context context) {
        // Returns null, not empty text, when no picture URL was saved, so callers must test for
        // null; the link reader does the same.
        return SpUtil.getString(context, KEY_AD_PIC_URL, null);
    }
    public static void saveAdPicLink(Context context, String url) {
        SpUtil.putString(context, KEY_AD_PIC_LINK, url);
    }
    public static String getAdPicLink(Context context) {
        return SpUtil.getString(context, KEY_AD_PIC_LINK, null);
    }
    public static void saveAdPicUpdateTime(Context context) {
        // Records the save moment in milliseconds since the epoch; the reader returns 0 before the
        // first save.
        SpUtil.putLong(context, KEY_AD_PIC_TIME, System.currentTimeMillis());
    }
    public static long getAdPicLastUpdateTime(Context context) {
        return SpUtil.getLong(context, KEY_AD_PIC_TIME, 0);
    }
    public static void saveHtmlUpdateTime(Context context, String fileName) {
        // The key is the html_ prefix plus fileName, so a name such as notice is kept under
        // html_notice, and the reader must pass the same name.
        SpUtil.putLong(context, KEY_HTML_UPDATE + fileName, System.currentTimeMillis());
    }
    public static long getHtmlLastUpdateTime(Context context, String key) {
        return SpUtil.getLong(context, KEY_HTML_UPDATE + key, 0);
    }
    public static void saveFloatPosition(Context context, boolean isLeft, int x, int y) {
        // The three values are written by separate calls; when nothing was saved, readers default
        // to the left side, x 0 and y 400.
        SpUtil.putBoolean(context, KEY_FLOAT_IS_LEFT, isLeft);
        SpUtil.putInt(context, KEY_FLOAT_X, x);
        SpUtil.putInt(context, KEY_FLOAT_Y, y);

    }
    public static boolean isFloatLeft(Context context) {
        return SpUtil.getBoolean(context, KEY_FLOAT_IS_LEFT, true);
    }
    public static int getFloatX(Context context) {
        return SpUtil.getInt(context, KEY_FLOAT_X, 0);
    }
    public static int getFloatY(Context context) {
        return SpUtil.getInt(context, KEY_FLOAT_Y, 400);
    }
    public static void setFloatTipShowStatus(Context context, boolean status) {
        SpUtil.putBoolean(context, KEY_FIRST_SHOW_FLOAT_TIP, status);
    }
    public static boolean hasShownFloatTip(Context context) {
        return SpUtil.getBoolean(context, KEY_FIRST_SHOW_FLOAT_TIP, false);
    }
    public static void saveLastPayType(Context context, int type) {
        SpUtil.putInt(context, KEY_LAST_PAY_TYPE, type);
    }
    public static int getLastPayType(Context context, int defaultType) {
        // The caller chooses what comes back when no pay type was saved.
        return SpUtil.getInt(context, KEY_LAST_PAY_TYPE, defaultType);
    }
    private static List<String> getUserList() {
        List<LoginUserInfo> userList = SdkSession.getInstance().getUserList();
        if (userList != null && userList.size() > 0) {
            List<String> list = new ArrayList<>();
            for (LoginUserInfo info : userList) {
                list.add(info.userName);
            }
            return list;
        }
        return null;
    }

    public static void saveChannel(Context context, String channel) {
        // SdkSession.readMetaData also calls this, with the manifest channel id turned into text.
        SpUtil.putString(context, KEY_CHANNEL, channel);
    }
    public static String getChannel(Context context) {
        // "0" is the default when nothing was saved. readMetaData stores the manifest channel id
        // as text, so a missing id also reads as "0".
        return SpUtil.getString(context, KEY_CHANNEL, "0");
    }
    public static void saveChannelToutiao(Context context, String channel) {
        SpUtil.putString(context, KEY_CHANNEL_TOUTIAO, channel);
    }
    public static String getChannelToutiao(Context context) {
        return SpUtil.getString(context, KEY_CHANNEL_TOUTIAO, "");
    }

    /**
     * 操作绑定提示框
     */
    public static void saveBoundTipTime(Context context,String type) {
        // Stores today's date text under the type-specific key, replacing any earlier day.
        SpUtil.putString(context, KEY_BOUDN_TIPS_TIME+type, formart.format(new Date()));
    }
    public static boolean isBoundTiped(Context context,String type) {
        String currentDate = formart.format(new Date());
        String spDate = SpUtil.getString(context, KEY_BOUDN_TIPS_TIME+type, "");
        // Equal day strings mean the prompt for this type was already recorded today. A date saved
        // on an earlier day, or no date at all, gives false, so the check resets each new day.
        if (currentDate.equals(spDate)) {
            return true;
        }
        return false;
    }

    public static void saveIsFirstStartApp(Context context) {
        // Stored as false after the first start; the reader's default of true marks a launch with
        // nothing saved yet.
        SpUtil.putBoolean(context,"isfirstStartApp",false);
    }
    public static boolean readIsFirstStartApp(Context context){
        return SpUtil.getBoolean(context,"isfirstStartApp",true);
    }

    public static void saveIsAgreeStartApp(Context context) {
        // The agreement flag defaults to false, and nothing in this class clears it once saved.
        SpUtil.putBoolean(context,"isAgreeStartApp",true);
    }
    public static boolean readIsAgreeStartApp(Context context){
        return SpUtil.getBoolean(context,"isAgreeStartApp",false);
    }

    //oaid
    public static void saveOaid(Context context, String id){
        // The device OAID and the third-party one use separate keys, and both read back as empty
        // text when unsaved.
        SpUtil.putString(context,"device_oaid",id);
    }
    public static String readOaid(Context context){
        return SpUtil.getString(context,"device_oaid","");
    }
    //第三方的oaid
    public static void saveThirdOaid(Context context, String id){
        SpUtil.putString(context,"device_third_oaid",id);
    }
    public static String readThirdOaid(Context context){
        return SpUtil.getString(context,"device_third_oaid","");
    }
}
