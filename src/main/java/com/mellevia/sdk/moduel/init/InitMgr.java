/*
 * Runs SDK start-up as a task: the session is initialised, local data is loaded in doInBackground,
 * two start-up requests are posted, and then the caller's Runnable runs. init is the way in, and
 * it sets the callback before execute so that onPostExecute sees it.
 */
package com.mellevia.sdk.moduel.init;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.phone.MsgCountDown;
import com.mellevia.sdk.utils.FileUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ManualTimer;

public class InitMgr extends LocalDataLoader {
	
	private Runnable callback;
	
	public static void init(final Activity activity, final int orientation, Runnable callback)
	{
		//初始化session
		SdkSession.init(activity, orientation);
		InitMgr initMgr = new InitMgr(activity);
		initMgr.setInitCallBack(callback);
		initMgr.execute();
	}
	
	private InitMgr(Activity activity) {
		super(activity);
	}
	
	@Override
	public void onPreExecute() {
		MsgCountDown.reset();
	}
	
	@Override
	public Object doInBackground() {
		final ManualTimer timer = new ManualTimer(2 * 1000L);
		timer.start();
		
		load();
		
		timer.end();
		return null;
	}
	
	@Override
	public void onPostExecute(Object t) {
		// super.onPostExecute may show the low-storage toast or return early when the activity is
		// finishing, but that return does not stop the callback below from running.
		super.onPostExecute(t);
		
		if (callback != null) {
			callback.run();
		}
	}
	
	/**
	 * Order matters here: readMetaData puts the app id in SdkSession before loadDeviceNo uses it
	 * to find the stored device number, and the requests run last, after all local data is loaded.
	 */
	private void load() {
		// 本地数据获取
		// 渠道
		readPlanID();
		// 用户列表
		loadUserList();
		// appid和appkey
		loadDataFromResource();
		// MAC
		saveMac();
		// 设备编号
		this.loadDeviceNo();
		// html包
		loadHtml();
		// 设备激活上传
		postInitSdkParams();
	}
	
	private void postInitSdkParams() {
		InitRequestApi.initSdk(SdkSession.getInstance().hasAccount());
		InitRequestApi.getKefuInfo();          
		
	}
	
	private void setInitCallBack(Runnable callback)
	{
		this.callback = callback;
	}
	
	/**
	 * 获取渠道号：先读本地文件，没有则读AndroidManifest
	 */
	private void readPlanID() {
		String server_plan_id = FileUtil.getPlanID(this.getActivity().getApplicationContext());
		LogUtil.debugLog("read self channel" + server_plan_id);

		if (TextUtils.isEmpty(server_plan_id)) {
			try {
				Context context = getActivity().getApplicationContext();
				final String packageName = context.getPackageName();
				final ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(packageName,
								PackageManager.GET_META_DATA);
				// With no meta-data at all, metaData is null; the resulting NullPointerException
				// ends in the catch and the channel falls back to "0". A value of 1001 is read as
				// an int and stored as "1001".
				if (appInfo.metaData.containsKey("FJD_CHANNEL_ID")) {
					server_plan_id = String.valueOf(appInfo.metaData
							.getInt("FJD_CHANNEL_ID"));
				}
				LogUtil.debugLog("read meta channel" + server_plan_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (TextUtils.isEmpty(server_plan_id)) {
			server_plan_id = "0";
			LogUtil.debugLog("read default channel" + server_plan_id);
		} else {
			server_plan_id = server_plan_id.trim();
		}

		DataStorage.saveChannel(
				this.getActivity().getApplicationContext(),
				server_plan_id);
	}
}
