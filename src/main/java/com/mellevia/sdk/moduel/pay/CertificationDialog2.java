/*
 * Shows a form for the logged-in account's real name and ID number, and requires both to be
 * non-empty before posting them with the session user id to user/realname. A success reply marks
 * the session as authenticated, stores the adult flag from the reply, starts the game heartbeat,
 * reports success to the listener and closes. A failed reply only shows the server message, so the
 * form stays open for another try. Closing through the back control reports failure instead.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient2;
import com.mellevia.sdk.http.RequestParams2;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.moduel.game.GameHeart;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.widget.LoadingDialog;

import org.json.JSONObject;

/**
 * 实名认证dialog
 *
 */
public class CertificationDialog2 extends BaseDialog{

	private Activity activity;
	private EditText realNameEdit;
	private EditText idNumEdit;
	private TextView accountView;
	private CertificationListener listener;
	
	/**
	 * The listener may be null; each callback checks for that before use.
	 */
	public CertificationDialog2(Activity activity,CertificationListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
	}
	
	@Override
	public String getLayoutId() {
		return "fjd_dialog_certification";
	}
	
	@Override
	public void initView() {
		// Backing out counts as a failed certification, so the caller learns the dialog closed
		// without a result.
		findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( listener != null ){
					listener.faild();
				}
				dismissDialog();
			}
		});
		accountView = (TextView)findView("fjd_dialog_certification_account");
		String account =  SdkSession2.getInstance().getUserName();   
		LogUtil.debugLog(account);
		accountView.setText(account);
		realNameEdit = (EditText)findView("fjd_dialog_certification_realname");
		idNumEdit = (EditText)findView("fjd_dialog_certification_idnum");
		findView("fjd_dialog_certification_confirm").setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String realName = realNameEdit.getText().toString().trim();
				String idNum = idNumEdit.getText().toString().trim();
				// Both fields are trimmed first, so input of only spaces is treated as empty and
				// nothing is sent.
				if( TextUtils.isEmpty(realName)){
					Toast.makeText(activity, "请输入您的姓名", Toast.LENGTH_SHORT).show();
				}else if( TextUtils.isEmpty(idNum)){
					Toast.makeText(activity, "请输入您的身份证号", Toast.LENGTH_SHORT).show();
				}else{
					sendRealName(realName,idNum);
				}
			}
		});
	}
	
	private void sendRealName(String realName, String idNum) {
		// The loading overlay is stopped in both callbacks, so every reply clears it.
		LoadingDialog.start(activity);
		RequestParams2 params = new RequestParams2();
		params.setApiPath("user/realname");
		params.putParam("uid", SdkSession2.getInstance().getUserId());
		params.putParam("idcard", idNum);
		params.putParam("realname", realName);
		HttpClient2.postJson(params, new IRequestListener<JSONObject>() {
			
			@Override
			public void failed( int errorCode,String msg) {
				LoadingDialog.stop();
				Toast.makeText(activity,msg, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void success(JSONObject dataObject) {
				LoadingDialog.stop();
				// Auth is set before the reply is parsed, so it is stored even when the reply has
				// no is_adult.
				SdkSession2.getInstance().setAuth("1");
				// If is_adult is absent, getString throws, which skips the adult flag and the
				// heartbeat call, yet the listener below still receives success.
				try {
					SdkSession2.getInstance().setAdult(dataObject.getString("is_adult"));
					GameHeart.registerAndSend(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if( listener != null ){
					listener.success();
				}
				dismissDialog();
			}
		});
		
	}
}
