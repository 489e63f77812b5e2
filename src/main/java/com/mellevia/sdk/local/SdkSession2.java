/*
 * Holds process-wide SDK state in one lazily created singleton: app id and key from manifest
 * metadata, device identifiers, the logged-in account list and role, remote switches, callbacks
 * and contact texts. A context must be bound first through initSession, initSessionWithMode or
 * ensureInit, because metadata loading and the contact methods reach the PackageManager or SpUtil
 * through it. The app id loads lazily, on the first getAppId call that finds it at 0. Contact
 * setters write both the field and SpUtil, and their getters fall back to SpUtil when the field is
 * empty, so those values outlast the session object; release clears the lists and drops the
 * instance so the next getInstance starts empty.
 */
package com.mellevia.sdk.local;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mellevia.sdk.api.FjdException;
import com.mellevia.sdk.moduel.account.UserAccount;
import com.mellevia.sdk.moduel.game.RoleInfo;
import com.mellevia.sdk.moduel.init.SourceInfo;
import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.moduel.login.AccountEntry;
import com.mellevia.sdk.api.PayCallBack;
import com.mellevia.sdk.moduel.web.WebCallback;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.SpUtil;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SdkSession2 {
    /**
     * Fixed at 1; no method in this class changes it.
     */
    private int platformId = 1;
    /**
     * Created on the first getInstance call and set back to null by release.
     */
    private static SdkSession2 instance;
    private Context context;

    private String appKey;
    private int appId;
    private String gameId;
    private String userId;
    /**
     * Starts as an empty object rather than null, though setAccountInfo accepts any value, null
     * included.
     */
    private UserAccount accountInfo =new UserAccount();
    private RoleInfo roleInfo;
    private String isAdult;//防沉迷  1成人
    private String auth;//是否实人验证了
    private String loginSwitch;

    private String htmlDir;//html目录路径，由HtmlAssetInstaller设置
    private String oaid="";
    private String deviceKey;
    private String thirdOaid="";
    private String mac;

    private String contactQq;
    private String contactGzh;
    private String contactUserDoc;
    private String contactPrivateDoc;
    private String contactCollectDoc;

    /**
     * Has no setter, so getSdkVersion always returns this value.
     */
    private String sdkVersion="1.9";//客户端版本

    private String sdkTag;
    private SourceInfo  initConfig;

    private List<LoginUserInfo> accounts;
    private boolean initialized;
    private Map<String, List<String>> tagMap;
    private String channelName;
    private AccountEntry accountEntry;
    private WebCallback webCallback;
    private PayCallBack payCallback;
    private String isBoundPhone;//是否绑定手机号
    private String extraKey;
    private String extraValue;
    private String userName;
    /**
     * Static, so it survives release, which only drops the instance; it stays 0 unless
     * initSessionWithMode sets it.
     */
    private static int initMode;
    private String pendingValue;
    private SdkSession2() {
    }


    private void loadMetaData() {
        // The context must already be bound: this call sits outside the try, so a null context
        // throws to the caller instead of being logged.
        String packageName =  context.getPackageName();
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // A missing id throws a NumberFormatException, which the catch below handles; a missing
            // key stays null and fails the check below.
            int appId =Integer.valueOf(String.valueOf(appInfo.metaData.get("FJD_AppID")));
            String appKey = Objects.toString(appInfo.metaData.get("FJD_AppKey"), null);
            // Bundle.getInt returns 0 when the entry is missing, and the channel is saved before
            // the id and key are checked, so it is written even when that check fails.
            int channel = appInfo.metaData.getInt("FJD_CHANNEL_ID");
            AppPrefs.setGameChannel(context,channel+"");
            if (appId == 0 || TextUtils.isEmpty(appKey)) {
                // Thrown inside the try, so the catch below only logs it; appId keeps 0 and
                // getAppId tries again on its next call.
                throw new FjdException("Should configure AndroidManifest meteData <CH_AppID> and <CH_AppKey>");
            }
            setAppKey(appKey);
            setAppId(appId);
        } catch (Exception e) {
            LogUtil.errorLog("sdkSession", "loadDataFromResource:" + e.getMessage() + "," + e.toString());
        }
    }

    public static void initSession(Activity activity) {
        bindContext(activity);
    }
    public static void initSessionWithMode(Activity activity,int mode) {
        bindContext(activity);
        initMode=mode;
    }
    public static void release() {
        // Uses the same lock as the creation step in getInstance, so their locked parts never run
        // at the same time.
        synchronized (SdkSession2.class) {
            if (instance != null) {
                if (instance.tagMap != null) {
                    instance.tagMap.clear();
                }
                if (instance.accounts != null) {
                    instance.accounts.clear();
                }
                instance.context = null;
            }
            // The next getInstance builds a new session with every field at its default, so the
            // context must be bound again.
            instance = null;
        }
    }

    public static void ensureInit(Activity activity) {
        SdkSession2 currSession = SdkSession2.getInstance();
        // Binds only when no context is set, so the first bound context stays until release.
        if (currSession.getContext() != null) {
            return;
        }
        bindContext(activity);
    }

    private static void bindContext(Activity activity) {
        SdkSession2 session = SdkSession2.getInstance();
        // Prefers the application context, which outlives any single activity; the activity is
        // kept only when that returns null.
        Context app = activity.getApplicationContext();
        if (app == null) {
            LogUtil.errorLog("init getApplicationContext null!!!");
            session.context = activity;
        } else {
            session.context = app;
        }
    }

    public static SdkSession2 getInstance() {
        // Checked again inside the lock so two threads that both passed the first check still
        // create only one session.
        if (instance == null) {
            synchronized (SdkSession2.class) {
                if (instance == null) {
                    instance = new SdkSession2();
                }
            }
        }
        return instance;
    }


    public SourceInfo getInitConfig() {
        return initConfig;
    }


    public String getDeviceKey() {
        return deviceKey;
    }


    public String getUserName() {
        return userName;
    }


    public void setAccountInfo(UserAccount accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }


    public void setInitConfig(SourceInfo initConfig) {
        this.initConfig = initConfig;
    }

    public void setAccountEntry(AccountEntry accountEntry) {
        this.accountEntry = accountEntry;
    }

    public void setPayCallback(PayCallBack paymentCallback) {
        this.payCallback = paymentCallback;
    }

    public void setWebCallback(WebCallback callback){
        this.webCallback=callback;
    }

    public boolean hasAccounts() {
        // Counts any non-empty list, while hasValidAccount also requires a non-empty autoToken on
        // the first entry.
        return accounts != null && accounts.size() > 0;
    }


    /**
     * Only the exact string "1" enables this. A null or any other value means disabled. The same
     * holds for the bound-phone, login switch and adult checks.
     */
    public boolean isAuthed() {
        return "1".equals(auth);
    }

    public boolean isBoundPhone() {
        return "1".equals(isBoundPhone);
    }

    public boolean getLoginSwitch() {
        return "1".equals(loginSwitch);
    }

    public void setLoginSwitch(String loginSwitch) {
        this.loginSwitch =loginSwitch;
    }

    public void setMac(String mac) {
        this.mac=mac;
    }

    public boolean isAdult() {
        return "1".equals(isAdult);
    }



    public boolean isInitialized() {
        return initialized;
    }

    public List<String> getListByKey(String key) {
        // An empty map returns null just like a missing key.
        if(tagMap==null||tagMap.size()==0){
            return null;
        }
        return tagMap.get(key);
    }

    /**
     * Keeps the caller's list itself, so release clearing it also empties that caller's list.
     */
    public void setAccounts(List<LoginUserInfo> accounts) {
        this.accounts = accounts;
    }

    public void setTagMap(Map<String, List<String>> tagMap) {
        // Keeps the caller's map itself, so release clearing it also empties that caller's map.
        this.tagMap = tagMap;
    }

    public void setInitialized(boolean inited) {
        initialized = inited;
    }

    public boolean hasValidAccount() {
        if (accounts == null || accounts.size() == 0) {
            return false;
        }
        // Only the first account is checked; later entries do not affect the result.
        LoginUserInfo accountInfo = accounts.get(0);
        return !TextUtils.isEmpty(accountInfo.autoToken);
    }

    public void saveHtmlDir(String htmlDir) {
        this.htmlDir = htmlDir;
    }

    public String getHtmlDir() {
        return htmlDir;
    }


    public String getThirdOaid() {
        return thirdOaid;
    }

    public void setAdult(String flag){
        this.isAdult=flag;
    }

    public void setIsBoundPhone(String flag){
        this.isBoundPhone=flag;
    }


    public UserAccount getAccountInfo() {
        return accountInfo;
    }

    public AccountEntry getAccountEntry() {
        return accountEntry;
    }

    public String getContactUserDoc(){
        // Falls back to the value setContactUserDoc wrote to SpUtil, so a new session still
        // returns it; both paths need a bound context, and the other contact getters follow the
        // same pattern.
        return TextUtils.isEmpty(contactUserDoc)? SpUtil.getString(context,"contact_userDoc",""):contactUserDoc;
    }


    public Context getContext() {
        return context;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public List<LoginUserInfo> getAccountList() {
        return accounts;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getAppId() {
        // 0 means not yet loaded; when the metadata lacks a usable id it stays 0, so a manifest
        // without the id makes every call reload and still return 0.
        if(appId==0){
            loadMetaData();//直接从元数据获取
        }
        return appId;
    }



    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }


    public void setThirdOaid(String thirdOaid) {
        this.thirdOaid = thirdOaid;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setSdkTag(String sdkTag) {
        this.sdkTag = sdkTag;
    }

    public String getSdkTag() {
        return sdkTag;
    }

    public int getPlatformId() {
        return platformId;
    }

    public String getContactPrivateDoc() {
        return TextUtils.isEmpty(contactPrivateDoc)?  SpUtil.getString(context,"contact_privateDoc",""):contactPrivateDoc;
    }

    public String getContactCollectDoc() {
        return TextUtils.isEmpty(contactCollectDoc)? SpUtil.getString(context,"contact_collectDoc",""):contactCollectDoc;
    }

    public String getContactGzh() {
        return TextUtils.isEmpty(contactGzh)? SpUtil.getString(context,"contact_gzh",""):contactGzh;
    }

    public String getContactQq() {
        return TextUtils.isEmpty(contactQq)? SpUtil.getString(context,"contact_qq",""):contactQq;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public int getInitMode() {
        return initMode;
    }

    public void setContactQq(String contactQq) {
        this.contactQq = contactQq;
        // Writes through to SpUtil so getContactQq can recover the value after release.
        SpUtil.putString(context,"contact_qq",contactQq);
    }

    public void setContactGzh(String contactGzh) {
        this.contactGzh = contactGzh;
        SpUtil.putString(context,"contact_gzh",contactGzh);
    }

    public void setContactPrivateDoc(String contactPrivateDoc) {
        this.contactPrivateDoc = contactPrivateDoc;
        SpUtil.putString(context,"contact_privateDoc",contactPrivateDoc);
    }

    public void setContactCollectDoc(String contactCollectDoc) {
        this.contactCollectDoc = contactCollectDoc;
        SpUtil.putString(context,"contact_collectDoc",contactCollectDoc);
    }

    public void setContactUserDoc(String contactUserDoc) {
        this.contactUserDoc = contactUserDoc;
        SpUtil.putString(context,"contact_userDoc",contactUserDoc);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getMac() {
        return mac;
    }

    public PayCallBack getPayCallback() {
        return payCallback;
    }

    public WebCallback getWebCallback() {
        return webCallback;
    }
}
