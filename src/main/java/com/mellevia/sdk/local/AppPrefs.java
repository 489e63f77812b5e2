/*
 * Persists the SDK's small settings through SpUtil as static setters and getters that share a key,
 * and each getter supplies its own default when nothing is stored yet. Most entries sit under one
 * fixed key, while the html-time and bound-tips entries join a prefix with a page name or title,
 * so each name is stored separately. The bound-tips and auth-pay methods add simple rules on top
 * of storage: a per-day check through a shared date pattern and a counter that stops at 2. Every
 * public method needs a Context to reach SpUtil, while the private account-name helper reads the
 * login list from SdkSession2 instead.
 */
package com.mellevia.sdk.local;

import android.content.Context;

import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.utils.SpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static accessors over SpUtil. Most keys are fixed strings, but HTML_KEY and BOUND_TIPS_TIME_KEY
 * are prefixes joined with a page name or title, giving one entry per name.
 */
public class AppPrefs {

    /**
     * Stored values are found only by these exact strings, so renaming a key makes its getter miss
     * what is already saved and return the default instead.
     */
    private static final String PT_KEY = "pt_";
    private static final String FT_KEY = "ft_";
    public static final String FIL_KEY = "fil_";
    public static final String FX_KEY = "fx_";
    public static final String FY_KEY = "fy_";
    public static final String OLD_KEY = "old_";
    private static final String HTML_KEY="html_";
    private static final String AD_TIME_KEY="ad_time_";
    private static final String AD_URL_KEY ="ad_url_";
    private static final String AD_LINK_KEY ="ad_link_";
    private static final String IMEI_KEY="imei_";
    private static final String AUTH_PAY_KEY="auth_pay_";

    private static final String UPDATE_FORCE_KEY="update_force_";
    private static final String UPDATE_URL_KEY="update_url_";
    private static final String UPDATE_CONTENT_KEY="update_content_";
    private static final String UPDATE_VERSION_KEY="update_version_";
    private static final String GAME_CHANNEL_KEY="game_channel";
    private static final String GAME_CHANNEL_TOUTIAO_KEY="game_channel_toutiao";
    private static final String REGIST_LOGIN_KEY="tt_registLogin";
    private static final String SERVER_DEVICE_NO_KEY="server_device_no";


    private static final String BOUND_TIPS_TIME_KEY="bound_tips_time";//按标题记录最近一次提示的日期
    /**
     * Dates are compared as formatted text, so any two moments in the same calendar day, such as
     * 08:00 and 23:59, give the same string and count as the same day.
     */
    private static final SimpleDateFormat DATE_FORMAT=new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 授权支付计数加1，最多记到2
     * */
    public static void incrementAuthPayCount(Context context){
        // Traced: a stored 0 becomes 1, 1 becomes 2, and at 2 the check returns early, so the
        // count never passes 2.
        int count=getAuthPayCount(context);
        if(count>1){
            return;
        }
        SpUtil.putInt(context,AUTH_PAY_KEY,count+1);
    }

    /**
     * 判断今天是否已经按该标题提示过
     * */
    public static boolean isBoundTipsToday(Context context,String title){
        // Each title has its own key, so marking one title does not change the check for another;
        // the match is a string comparison with today's formatted date.
        String lastDate=SpUtil.getString(context,BOUND_TIPS_TIME_KEY+title,"");
        if(DATE_FORMAT.format(new Date()).equals(lastDate)){
            return true;
        }
        return false;
    }

    /**
     * 记录该标题今天已经提示过
     * */
    public static void markBoundTipsTime(Context context,String title){
        // Overwrites any earlier date for this title, so only the latest marking is kept.
        SpUtil.putString(context,BOUND_TIPS_TIME_KEY+title, DATE_FORMAT.format(new Date()));
    }

    /**
     * 读取授权支付计数
     * */
    public static int getAuthPayCount(Context context){
        // Reads 0 until incrementAuthPayCount first writes; after that the value stays at 1 or 2.
        return SpUtil.getInt(context,AUTH_PAY_KEY,0);
    }


    public static void setImeiFlag(Context context) {
        // Only true is ever written under this key in this class, so once set, getImeiFlag keeps
        // returning true.
        SpUtil.putBoolean(context, IMEI_KEY, true);
    }

    public static void setUpdateVersion(Context context, float version) {
        SpUtil.putFloat(context, UPDATE_VERSION_KEY, version);
    }

    public static void setFloatTipShowStatus(Context context, boolean status) {
        SpUtil.putBoolean(context,FT_KEY,status);
    }

    /**
     * Writes the side and both coordinates together. Their defaults differ when unset: left true,
     * x 0, y 400.
     */
    public static void saveFloatPosition(Context context, boolean isLeft, int x, int y) {
        SpUtil.putBoolean(context,FIL_KEY, isLeft);
        SpUtil.putInt(context,FX_KEY,x);
        SpUtil.putInt(context,FY_KEY,y);
    }

    public static long getAdTime(Context context) {
        // Returns 0 until setAdTime has stored a System.currentTimeMillis value, so callers can
        // tell the unset case from a real timestamp.
        return SpUtil.getLong(context,AD_TIME_KEY,0l);
    }

    public static int getPt(Context context, int defaultValue) {
        return SpUtil.getInt(context, PT_KEY, defaultValue);
    }

    public static void setPt(Context context, int pt) {
        SpUtil.putInt(context, PT_KEY, pt);
    }

    public static String getAdLink(Context context) {
        // The null default lets callers tell a link that was never stored from one that was.
        return SpUtil.getString(context,AD_LINK_KEY,null);
    }

    public static void setUpdateForce(Context context, int force) {
        SpUtil.putInt(context,UPDATE_FORCE_KEY, force);
    }

    public static void setAdLink(Context context, String adUrl) {
        SpUtil.putString(context,AD_LINK_KEY,adUrl);
    }

    public static String getAdUrl(Context context) {
        return SpUtil.getString(context,AD_URL_KEY,null);
    }

    public static String getGameChannel(Context context) {
        // Defaults to the string "0"; SdkSession2.loadMetaData writes the manifest channel id here
        // as decimal text, so 12 is stored as "12".
        return SpUtil.getString(context,GAME_CHANNEL_KEY,"0");
    }

    public static void setAdUrl(Context context, String downloadUrl) {
        SpUtil.putString(context,AD_URL_KEY,downloadUrl);
    }

    public static String getGameChannelToutiao(Context context) {
        return SpUtil.getString(context,GAME_CHANNEL_TOUTIAO_KEY,"");
    }

    public static void setGameChannel(Context context,String channel) {
        SpUtil.putString(context,GAME_CHANNEL_KEY,channel);
    }

    public static int getFx(Context context) {
        return SpUtil.getInt(context,FX_KEY,0);
    }

    public static void setGameChannelToutiao(Context context,String channel) {
        SpUtil.putString(context,GAME_CHANNEL_TOUTIAO_KEY,channel);
    }

    public static int getFy(Context context) {
        return SpUtil.getInt(context,FY_KEY,400);
    }

    public static void saveHtmlTime(Context context,String pageName) {
        // The key is the prefix plus the page name, so "pay" is stored under "html_pay"; the value
        // is the current time in milliseconds, and getHtmlTime returns 0 for a page never saved.
        SpUtil.putLong(context,HTML_KEY+pageName,System.currentTimeMillis());
    }

    public static void setDeviceOaid(Context context,String oaid) {
        // This literal key has no constant, so it must match the one in getDeviceOaid exactly.
        SpUtil.putString(context,"device_oaid",oaid);
    }

    public static long getHtmlTime(Context context,String pageName) {
        return SpUtil.getLong(context,HTML_KEY+pageName,0l);
    }

    public static String getServerDeviceNo(Context context) {
        return SpUtil.getString(context,SERVER_DEVICE_NO_KEY,"");
    }

    private static List<String> getLoginAccountNames(){
        // Reads the in-memory session list rather than SpUtil, and returns null, not an empty
        // list, when the session has no accounts.
        List<LoginUserInfo> list = SdkSession2.getInstance().getAccountList();;
        if(list==null||list.size()<=0){
            return null;
        }
        List<String> userNames=new ArrayList<>();
        for(LoginUserInfo info:list){
            // Names are added in list order, and duplicates are kept.
            userNames.add(info.userName);
        }
        return userNames;
    }


    public static void setServerDeviceNo(Context context,String deviceNo) {
        SpUtil.putString(context,SERVER_DEVICE_NO_KEY,deviceNo);
    }
    public static String getUpdateContent(Context context) {
        return SpUtil.getString(context,UPDATE_CONTENT_KEY,"");
    }

    public static void setDeviceThirdOaid(Context context,String oaid) {
        SpUtil.putString(context,"device_third_oaid",oaid);
    }

    public static int getUpdateForce(Context context) {
        return SpUtil.getInt(context,UPDATE_FORCE_KEY,0);
    }

    public static void setUpdateContent(Context context, String updateContent) {
        SpUtil.putString(context,UPDATE_CONTENT_KEY,updateContent);
    }

    public static String getUpdateUrl(Context context) {
        return SpUtil.getString(context,UPDATE_URL_KEY,"");
    }

    public static void setUpdateUrl(Context context, String downloadUrl) {
        SpUtil.putString(context,UPDATE_URL_KEY,downloadUrl);
    }

    public static float getUpdateVersion(Context context) {
        // Returns 0.0f when setUpdateVersion has never been called.
        return SpUtil.getFloat(context,UPDATE_VERSION_KEY,0.0f);
    }

    public static boolean getFtFlag(Context context) {
        return SpUtil.getBoolean(context,FT_KEY,false);
    }

    public static boolean getFilFlag(Context context) {
        return SpUtil.getBoolean(context,FIL_KEY,true);
    }

    public static boolean getImeiFlag(Context context) {
        return SpUtil.getBoolean(context,IMEI_KEY,false);
    }

    public static boolean getOldFlag(Context context) {
        return SpUtil.getBoolean(context,OLD_KEY,false);
    }

    public static void markOld(Context context) {
            // Only true is written here, so within this class the flag can be set but never
            // cleared.
            SpUtil.putBoolean(context,OLD_KEY,true);
    }

    public static boolean isAgreeStartApp(Context context) {
        return SpUtil.getBoolean(context,"isAgreeStartApp",false);
    }

    public static boolean isfirstStartApp(Context context) {
        // Defaults to true, so every call reports a first start until setFirstStartApp stores
        // false.
        return SpUtil.getBoolean(context,"isfirstStartApp",true);
    }

    public static void setAdTime(Context context) {
         SpUtil.putLong(context,AD_TIME_KEY,System.currentTimeMillis());
    }

    public static String getDeviceOaid(Context context) {
        return SpUtil.getString(context,"device_oaid","");
    }

    public static void setAgreeStartApp(Context context) {
         SpUtil.putBoolean(context,"isAgreeStartApp",true);
    }

    public static void setFirstStartApp(Context context) {
         SpUtil.putBoolean(context,"isfirstStartApp",false);
    }

    public static String getDeviceThirdOaid(Context context) {
        return SpUtil.getString(context,"device_third_oaid","");//设备第三方标示
    }

}
