/*
 * Holds the SDK's process-wide state in one lazily created instance: app id and key, login
 * results, user and push-id lists, server switches and the HTML folder path. init or ensureInit
 * must store a context first, because readMetaData uses it to reach the package manager and the
 * contact and document accessors use it for SpUtil. getAppId reads the manifest meta-data on first
 * use and saves the channel id through DataStorage. String flags count as set only when they equal
 * "1". The contact and document fields are mirrored to SpUtil, so their getters fall back to the
 * stored text when the field is empty.
 */
package com.mellevia.sdk.local;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mellevia.sdk.api.FjdException;
import com.mellevia.sdk.moduel.account.ChannelInfo;
import com.mellevia.sdk.moduel.game.RoleInfo;
import com.mellevia.sdk.moduel.init.SourceInfo;
import com.mellevia.sdk.moduel.login.AccountEntry;
import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.moduel.pay.MYBReturnModel;
import com.mellevia.sdk.moduel.web.LevelEntry;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.SpUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SdkSession {
    private static SdkSession sdkSession;
    /**
     * Application context when available; setContext sets it and clear nulls it.
     */
    private Context ctx;
    //sdk版本
    private String sdkVersion = "1.8";
    private String appKey;
    /**
     * 0 means not yet read; getAppId then loads both the id and the key from the manifest.
     */
    private int appId;
    //初始化接口返回信息
    private SourceInfo sourceInfoEntry;
    //用户名最近登录的用户
    private String autoUserName;
    //用户ID
    private String userId;
    //用户名
    private String userName;
    private String nickName;
    //游戏设备号
    private String deviceNo;
    //user key
    private String token;
    //游戏头像
    private String userIcon;
    private String userFlag;
    //qq号
    private String qq;
    //公众号
    private String gzh;
    //登录页面内容
    private AccountEntry accountEntry;
    //记录所有用户数据列表
    private List<LoginUserInfo> listUsers;
    //用户名和pushId的对应
    private Map<String, List<String>> pushIdList;
    //用游戏信息(游戏传过来的)
    private RoleInfo gameInfo;
    //是否绑定手机号
    private String isBoundPhone;
    //本地html路径
    private String htmlDir;
    //是否实人验证了
    private String auth;
    //防沉迷  1成人
    private String isAdult;
    //登录开关
    private String loginSwitch;
    //充值开关
    private String paySwitch;
    //等级控制
    private LevelEntry levelEntry;
    //mac
    private String mac;
    /**
     * Static, so it is shared across instances and kept after clear; in this class only the
     * two-argument init sets it.
     */
    private static int orientation;
    //记录渠道信息
    private ChannelInfo channelInfo = new ChannelInfo();
    /**
     * Both start as empty text, not null.
     */
    private String oaid="";
    private String thirdOaid="";
    /**
     * Fixed at 1; nothing in this class changes it.
     */
    private int platformId=1;
    //是否弹出绑定手机提示
    private boolean showBondPhone;
    //myb第三方返回数据
    private MYBReturnModel myb;

    private String privateDoc;
    private String collectDoc;
    private String userDoc;

    private SdkSession() {
    }


    /**
     * Checks again under the class lock, so only the first caller to get the lock constructs the
     * instance.
     */
    public static SdkSession getInstance() {
        if (sdkSession == null) {
            synchronized (SdkSession.class) {
                if (sdkSession == null) {
                    sdkSession = new SdkSession();
                }
            }
        }
        return sdkSession;
    }

    /**
     * Sets the context, then the shared orientation, then passes the activity to MiCommplatform's
     * onUserAgreed; the one-argument form only sets the context.
     */
    public static void init(Activity context, int orientation) {
        setContext(context);
        SdkSession.orientation = orientation;
        MiCommplatform.getInstance().onUserAgreed(context);

    }
    public static void init(Activity context) {
        setContext(context);


    }

    /**
     * Empties the user and push-id collections in place, so the lists handed to saveUserList and
     * savePushId are emptied too, then drops the instance. The next getInstance starts with no
     * context, so init or ensureInit must run again. orientation is static and survives this.
     */
    public static void clear() {
        // Uses the same lock as the creation step in getInstance.
        synchronized (SdkSession.class) {
            if (null != sdkSession) {
                if (null != sdkSession.pushIdList)
                    sdkSession.pushIdList.clear();
                if (null != sdkSession.listUsers)
                    sdkSession.listUsers.clear();

                // Also affects code still holding the old instance, whose accessors that need ctx
                // can then no longer reach SpUtil.
                sdkSession.ctx = null;
            }
            sdkSession = null;
        }
    }

    /**
     * Sets the context only when none is stored, so a context from an earlier init is kept.
     */
    public static void ensureInit(Activity context) {
        SdkSession currentSession = SdkSession.getInstance();
        Context ctx = currentSession.getAppContext();
        if (ctx == null) {
            setContext(context);
        }
    }

    /**
     * Prefers the application context, which outlives the activity; when that is null, the
     * activity itself is kept and an error is logged.
     */
    private static void setContext(Activity context) {
        SdkSession session = SdkSession.getInstance();
        Context ctx = context.getApplicationContext();
        if (ctx == null) {
            LogUtil.errorLog("init getApplicationContext null!!!");
            session.ctx = context;
        } else {
            session.ctx = ctx;
        }
    }


    public Context getAppContext() {
        return ctx;
    }


    public String getSdkVersion() {
        return sdkVersion;
    }


    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setAccountEntry(AccountEntry accountEntry) {
        this.accountEntry = accountEntry;
    }

    public AccountEntry getAccountEntry() {
        return accountEntry;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        // A result of 0 triggers a manifest read on each call until a non-zero id is stored.
        if (this.appId == 0) {
            readMetaData();
        }
        return this.appId;
    }

    private void readMetaData() {
        // This line sits outside the try, so with no context set the failure reaches the caller
        // instead of being logged.
        String packageName = ctx.getPackageName();
        try {
            ApplicationInfo appInfo = ctx.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Going through String.valueOf accepts the id whether the manifest holds it as a
            // number or as text. A missing id becomes "null" and fails to parse; a missing key
            // stays null and fails the check below.
            int appId = Integer.valueOf(String.valueOf(appInfo.metaData.get("FJD_AppID")));
            // Objects.toString gives null for a missing key, which the emptiness check below
            // rejects.
            String appKey = Objects.toString(appInfo.metaData.get("FJD_AppKey"), null);
            // Bundle.getInt gives 0 when the key is missing or not an integer.
            int channelId = appInfo.metaData.getInt("FJD_CHANNEL_ID");
            // The channel is saved before the id and key are checked, so it is stored even when
            // they are invalid.
            DataStorage.saveChannel(ctx, channelId + "");
            if (appId == 0 || TextUtils.isEmpty(appKey)) {
                throw new FjdException("Should configure AndroidManifest meteData <CH_AppID> and <CH_AppKey>");
            }
            // The fields change only after both values pass. On any failure, including the
            // FjdException above, the catch logs it and appId stays 0.
            setAppKey(appKey);
            setAppId(appId);

        } catch (Exception e) {
            LogUtil.errorLog("sdkSession", "loadDataFromResource:" + e.getMessage() + "," + e.toString());
        }
    }

    public void setSourceInfoEntry(SourceInfo sourceInfoEntry) {
        this.sourceInfoEntry = sourceInfoEntry;
    }

    public SourceInfo getSourceInfoEntry() {
        return sourceInfoEntry;
    }


    public void setAutoUserName(String uName) {
        autoUserName = uName;
    }

    public String getAutoUserName() {
        return autoUserName;
    }


    public void setUserId(String userId) {

        this.userId = userId;
    }

    public String getCurrentUserId() {
        return this.userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }


    public void saveUserList(List<LoginUserInfo> list) {
        // Stores the caller's list itself; its first entry decides canAutoLogin.
        this.listUsers = null;
        this.listUsers = list;
    }

    public List<LoginUserInfo> getUserList() {
        return this.listUsers;
    }


    public boolean canAutoLogin() {
        // Only the first user is checked: the result is true when that entry's autoToken is
        // non-empty, and false for a null or empty list.
        boolean can = true;
        if (null == this.listUsers || this.listUsers.size() == 0) {
            can = false;
        } else {
            can = !TextUtils.isEmpty(this.listUsers.get(0).autoToken);
        }
        return can;
    }

    public boolean hasAccount() {
        if (this.listUsers == null)
            return false;
        return !(this.listUsers.size() <= 0);
    }


    public void setGameInfo(RoleInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public RoleInfo getGameInfo() {
        return gameInfo;
    }

    public void setIsBoundPhone(String isBoundPhone) {
        this.isBoundPhone = isBoundPhone;

    }

    public boolean isBoundPhone() {
        // Only the exact text 1 counts; null, empty or any other value gives false. isAuthed,
        // isAdult and getLoginSwitch follow the same rule, while getPaySwitch returns the raw
        // text.
        return "1".equals(isBoundPhone);
    }

    public void saveHtmlDir(String htmlDir) {
        this.htmlDir = htmlDir;
    }

    public String getHtmlDir() {
        return this.htmlDir;
    }

    /**
     * 保持推送id
     */
    public void savePushId(Map<String, List<String>> map) {
        this.pushIdList = map;
    }

    /**
     * 获取用户对应的pushId
     */
    public List<String> getPushId(String userName) {
        // Returns null for a missing or empty map; otherwise returns the map lookup, which is also
        // null for a name with no entry.
        if (null == pushIdList || pushIdList.size() == 0) {
            return null;
        }
        return pushIdList.get(userName);
    }

    //保存实人信息
    public void setAuth(String auth) {
        this.auth = auth;
    }

    public boolean isAuthed() {
        return "1".equals(auth);
    }

    //保存防沉迷用户分类
    public void setAdult(String isAdult) {
        this.isAdult = isAdult;
    }

    public boolean isAdult() {
        return "1".equals(isAdult);
    }

    //获取登录开关状态
    public boolean getLoginSwitch() {
        return "1".equals(loginSwitch);
    }

    //保存登录开关状态
    public void setLoginSwitch(String loginSwitch) {
        this.loginSwitch = loginSwitch;
    }
    //充值开关状态
    public String getPaySwitch() {
        return paySwitch;
    }

    public void setPaySwitch(String paySwitch) {
        this.paySwitch = paySwitch;
    }

    //保存等级控制状态
    public void setLevelEntry(LevelEntry levelEntry) {
        this.levelEntry = levelEntry;
    }

    public LevelEntry getLevelEntry() {
        return levelEntry;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return this.mac;
    }

    /**
     * Starts as a new ChannelInfo, so it is non-null unless setChannelInfo is given null.
     */
    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
    public String getThirdOaid() {
        return thirdOaid;
    }

    public void setThirdOaid(String oaid) {
        this.thirdOaid = oaid;
    }

    public boolean isShowBondPhone() {
        return showBondPhone;
    }

    public void setShowBondPhone(boolean showBondPhone) {
        this.showBondPhone = showBondPhone;
    }

    public MYBReturnModel getMyb() {
        return myb;
    }

    public void setMyb(MYBReturnModel myb) {
        this.myb = myb;
    }

    public String getQq() {
        // The field wins when non-empty; otherwise the text saved under contact_qq is read. The
        // value therefore survives clear or a restart, as long as a context is set again.
        if(TextUtils.isEmpty(qq)){
            return SpUtil.getString(ctx,"contact_qq","");
        }else {
            return qq;
        }
    }

    public void setQq(String qq) {
        // Writes both the field and the stored copy, so the getter's two paths agree.
        this.qq = qq;
        SpUtil.putString(ctx,"contact_qq",qq);
    }

    public String getGzh() {
        // Same field-then-stored fallback as getQq, under the key contact_gzh.
        if(TextUtils.isEmpty(gzh)){
            return SpUtil.getString(ctx,"contact_gzh","");
        }else {
            return gzh;
        }
    }

    public void setGzh(String gzh) {
        this.gzh = gzh;
        SpUtil.putString(ctx,"contact_gzh",gzh);
    }

    public String getUserDoc() {
        // Same fallback as getQq, under the key contact_userDoc.
        if(TextUtils.isEmpty(userDoc)){
            return SpUtil.getString(ctx,"contact_userDoc","");
        }else {
            return userDoc;
        }
    }

    public void setUserDoc(String userDoc) {
        this.userDoc = userDoc;
        SpUtil.putString(ctx,"contact_userDoc",userDoc);
    }

    public String getPrivateDoc() {
        // Same fallback as getQq, under the key contact_privateDoc.
        if(TextUtils.isEmpty(privateDoc)){
            return SpUtil.getString(ctx,"contact_privateDoc","");
        }else {
            return privateDoc;
        }
    }

    public void setPrivateDoc(String privateDoc) {
        this.privateDoc = privateDoc;
        SpUtil.putString(ctx,"contact_privateDoc",privateDoc);
    }

    public String getCollectDoc() {
        // Same fallback as getQq, under the key contact_collectDoc.
        if(TextUtils.isEmpty(collectDoc)){
            return SpUtil.getString(ctx,"contact_collectDoc","");
        }else {
            return collectDoc;
        }
    }

    public void setCollectDoc(String collectDo) {
        // The parameter name differs, but the value is stored like the other documents, in the
        // field and under contact_collectDoc.
        this.collectDoc = collectDo;
        SpUtil.putString(ctx,"contact_collectDoc",collectDo);
    }
}
