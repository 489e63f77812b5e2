/*
 * Reloads local SDK data when the account is switched, reusing the LocalDataLoader steps without
 * reading the channel or posting the start-up requests. A LoadingDialog covers the work from
 * onPreExecute until onPostExecute, which then calls the caller's finish callback.
 */
package com.mellevia.sdk.moduel.init;

import android.app.Activity;

import com.mellevia.sdk.api.SwitchAccountCallBack;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.widget.LoadingDialog;

public class SwitchAccountMgr extends LocalDataLoader
{	
	private SwitchAccountCallBack callBack;
	
	public static void doSwitch(Activity activity,SwitchAccountCallBack callBack)
	{
		SdkSession.init(activity);
		SwitchAccountMgr mgr = new SwitchAccountMgr(activity);
		mgr.setCallBack(callBack);
		mgr.execute();
	}
	
	private SwitchAccountMgr(Activity activity)
	{
		super(activity);
	}
	
	@Override
	public void onPreExecute() {
		LoadingDialog.start(getActivity());
	}
	
	@Override
	public Object doInBackground() {
		// 本地数据获取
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
		return null;
	}
	
	@Override
	public void onPostExecute(Object t) {
		super.onPostExecute(t);
		// The loading dialog is stopped even when the base class returned early because the
		// activity is finishing.
		LoadingDialog.stop();
		
		if(this.callBack != null)
		{
			this.callBack.finish();
		}
	}
	
	public void setCallBack(SwitchAccountCallBack callBack)
	{
		this.callBack = callBack;
	}
	
}
