/*
 * Supplies the shared steps of the start-up and account-switch tasks, each writing its result into
 * SdkSession, device files or the htmlHandleState field. Subclasses call the steps from
 * doInBackground, and onPostExecute later reads htmlHandleState to warn about low storage.
 * loadDeviceNo relies on loadDataFromResource having run first, since the device file is keyed by
 * the app id held in SdkSession.
 */
package com.mellevia.sdk.moduel.init;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mellevia.sdk.api.FjdException;
import com.mellevia.sdk.base.AbstractAsyncTask;
import com.mellevia.sdk.local.HtmlHandle;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.local.UserDatabase;
import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.utils.DeviceUtil;
import com.mellevia.sdk.utils.FileUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.widget.CWToast;

import java.util.List;
import java.util.Objects;

/**
 * Base task for loading local SDK data: user list, app id and key, MAC, device number and the
 * html bundle.
 * Subclasses choose which steps run in doInBackground.
 */
public abstract class LocalDataLoader extends AbstractAsyncTask<Object>
{
	private final static String TAG = LocalDataLoader.class.getSimpleName();
	
	public final static String CH_APP_ID = "FJD_AppID";
	public final static String CH_APP_KEY = "FJD_AppKey";
	
	/**
	 * Stays 0 unless loadHtml actually copied the html zip, in which case it holds the copy result
	 * from HtmlHandle.
	 */
	private int htmlHandleState;
	
	private Activity activity;
	
	public LocalDataLoader(Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onPostExecute(Object t)
	{
		// Returns early when the activity is finishing, so no toast is shown on a closing screen;
		// subclasses still run their own code after calling this.
		if(this.activity.isFinishing())
		{
			return;
		}
		
		if(htmlHandleState == HtmlHandle.ERROR_NO_SPACE)
		{
			CWToast.show(this.getContext(), "当前存储空间不足,可能引起运行不正常");
		}
	}

	protected Context getContext()
	{
		return this.activity;
	}
	
	protected Activity getActivity()
	{
		return this.activity;
	}
	
	/**
	 * 获取用户列表
	 */
	protected void loadUserList() {
		List<LoginUserInfo> listUsers = UserDatabase.getAllUsers(this.getContext());
		SdkSession.getInstance().saveUserList(listUsers);
	}
	
	/**
	 * 从AndroidManifest 获取AppID和AppKey
	 */
	protected void loadDataFromResource()
	{
		// 获取包名
		String packageName = getContext().getPackageName();

		try {
			this.readMetaData(getContext(), packageName);
		} catch (Exception e) {
			LogUtil.errorLog(TAG, "loadDataFromResource:" + e.getMessage() + "," + e.toString());
		}
	}
	
	/**
	 * 保存MAC信息
	 */
	protected void saveMac() {
		String mac = this.getMac();
		// When every lookup fails, the session's previous MAC is left as it was.
		if (!TextUtils.isEmpty(mac)) {
			SdkSession.getInstance().setMac(mac);
		}
	}
	
	/**
	 * Tries four sources in order and returns the first non-empty result: WifiManager, the wlan0
	 * interface, a wlan0 file, then an eth0 file; it returns null when all are empty.
	 */
	private String getMac() {
		String mac = null;
		mac = DeviceUtil.getMacFromWifiManager(activity);
		if (!TextUtils.isEmpty(mac)) {
			return mac;
		}

		mac = DeviceUtil.getMacFromWlan0Interface();
		if (!TextUtils.isEmpty(mac)) {
			return mac;
		}
		mac = DeviceUtil.getMacFromWlan0File();
		if (!TextUtils.isEmpty(mac)) {
			return mac;
		}
		mac = DeviceUtil.getMacFromEth0File();
		if (!TextUtils.isEmpty(mac)) {
			return mac;
		}

		return null;
	}
	
	/**
	 * 保存设备信息
	 */
	protected void loadDeviceNo() {
		// The device file is keyed by app id, so this relies on the value loadDataFromResource put
		// in SdkSession when it ran earlier.
		int appId = SdkSession.getInstance().getAppId();
		String deviceNo = FileUtil.readDeviceFile(getContext(), appId);
		// A stored number is reused as it is. Only when none exists is a new one generated and
		// written for this app id, so later runs return the same number.
		if (TextUtils.isEmpty(deviceNo)) {
			// 设备号
			deviceNo = DeviceUtil.getDeviceNo(getContext());
			saveDeviceNo(deviceNo, appId);
		}
		SdkSession.getInstance().setDeviceNo(deviceNo);
		LogUtil.debugLog(TAG, "deviceNo:" + deviceNo);
	}
	
	/**
	 * 装载assets下的html包，解压失败的结果留给onPostExecute提示
	 */
	protected void loadHtml() {
		HtmlHandle htmlHandle = new HtmlHandle(getContext());
		// The copy is attempted only when HtmlHandle reports that it is needed; otherwise
		// htmlHandleState keeps its earlier value.
		if (htmlHandle.needCopyHtmlZip()) {
			htmlHandleState = htmlHandle.copyAssetHtml();
		}
	}
	
	private void saveDeviceNo(String deviceNo, int appId)
	{
		boolean isActive = InitRequestApi.active(deviceNo);
		if (isActive)
		{
			FileUtil.saveDeviceFile(this.getContext(), deviceNo, appId);
		}
		FileUtil.saveDeviceFile(this.getContext(), deviceNo, appId);
	}
	
	private void readMetaData(Context context,String packageName) throws PackageManager.NameNotFoundException
	{
		ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		// A missing FJD_AppID becomes the string "null", so Integer.valueOf throws; a missing
		// FJD_AppKey stays null and fails the check below. Both that and FjdException end in the
		// catch in loadDataFromResource, which only logs. The session then keeps its previous id
		// and key.
		int app_id = Integer.valueOf(String.valueOf(appInfo.metaData.get(CH_APP_ID)));
		String app_key = Objects.toString(appInfo.metaData.get(CH_APP_KEY), null);
		// An app id parsed as 0 is rejected the same way as a missing key.
		if (app_id == 0 || TextUtils.isEmpty(app_key)) {
				throw new FjdException("Should configure AndroidManifest meteData <CH_AppID> and <CH_AppKey>");
		}
		SdkSession.getInstance().setAppKey(app_key);
		SdkSession.getInstance().setAppId(app_id);
		LogUtil.debugLog(TAG, "read MeteData,FJD_AppID:" + app_id);
	}
	
}
