/*
 * A dialog that moves the account's bound mobile number to a new one. The user requests a code for
 * the old number, sends a code to the typed new number, then submits both codes with the new
 * number to user/reBindMobile. On success the session's AccountEntry gets the new number, and the
 * listener is told through the value from SocialHelper.getMosaicPhone. Each send button locks
 * itself for 60 seconds after a successful send.
 */
package com.mellevia.sdk.moduel.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.floatview.BoundListener;
import com.mellevia.sdk.moduel.login.AccountEntry;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

public class ChangeBoundDialog extends BaseDialog {
	/**
	 * Shown again when the back button closes this dialog.
	 */
	BaseDialog parent;
	BoundListener listener;
	/**
	 * Read once in the constructor; initView shows the bound number from this snapshot.
	 */
	AccountEntry entry;
	String oldPhone;
	EditText editOldCode;
	EditText editNewPhone;
	EditText editNewCode;
	TextView sendOldBtn;
	TextView sendNewBtn;
	public ChangeBoundDialog(Activity activity,BaseDialog parent) {
		super(activity);
		this.parent = parent;
		entry = SdkSession.getInstance().getAccountEntry();
	}

	@Override
	public String getLayoutId() {
		return "cw_dialog_bound_change";
	}

	public void setListener(BoundListener listener) {
		this.listener = listener;
	}

	@Override
	public void initView() {
		TextView tvPhone = (TextView) findView("ch_dialog_bound_change_show_phone");
		tvPhone.setText("原绑定号码："+entry.boundMobile);

		editOldCode = (EditText) findView("ch_dialog_bound_edit_old_code");
		editNewPhone = (EditText) findView("ch_dialog_bound_edit_new_phone");
		editNewCode = (EditText) findView("ch_dialog_bound_edit_new_code");

		sendOldBtn = (TextView) findView("ch_dialog_bound_btn_send_old");
		sendNewBtn = (TextView) findView("ch_dialog_bound_btn_send_new");

		// This dialog is dismissed first, then the parent dialog is shown again.
		findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
				parent.showDialog();
			}
		});

		sendOldBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No phone number is sent for the old-number code: the request carries only the
				// user id.
				sendOldCode();

			}
		});

		sendNewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked; any non-empty text is sent as the new number.
				String phone = editNewPhone.getText().toString();
				if (TextUtils.isEmpty(phone)){
					Toast.makeText(activity,"请输入手机号",Toast.LENGTH_SHORT).show();
					return;
				}
				sendNewCode(phone);
			}
		});

		findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked in order old code, new phone, new code, and only the first
				// empty one produces a toast. Both code checks show the same message.
				String oldac = editOldCode.getText().toString();
				String phone = editNewPhone.getText().toString();
				String newac = editNewCode.getText().toString();
				if (TextUtils.isEmpty(oldac)){
					Toast.makeText(activity,"请输入验证码",Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(phone)){
					Toast.makeText(activity,"请输入手机号",Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(newac)){
					Toast.makeText(activity,"请输入验证码",Toast.LENGTH_SHORT).show();
					return;
				}

				commit(oldac,phone,newac);
			}
		});
	}

	private void sendOldCode() {
		LoadingDialog.start(activity);
		Params params = new Params();
		params.setPassportUrl("user/oldMobileCode");
		params.setUserId();
		HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
			@Override
			public void success(Map<String, String> stringStringMap) {
				LoadingDialog.stop();
				Toast.makeText(activity,"发送成功",Toast.LENGTH_SHORT).show();
				updateSmsCount(sendOldBtn,System.currentTimeMillis());
			}

			@Override
			public void failed(int i, String s) {
				LoadingDialog.stop();
				Toast.makeText(activity,"发送失败:"+s,Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void sendNewCode(String phone) {
		LoadingDialog.start(activity);
		Params params = new Params();
		params.setPassportUrl("user/newMobileCode");
		params.setUserId();
		// The new number travels under key bm, the same key that commit uses.
		params.setKV("bm",phone);
		HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
			@Override
			public void success(Map<String, String> stringStringMap) {
				LoadingDialog.stop();
				Toast.makeText(activity,"发送成功",Toast.LENGTH_SHORT).show();
				updateSmsCount(sendNewBtn,System.currentTimeMillis());
			}

			@Override
			public void failed(int i, String s) {
				LoadingDialog.stop();
				Toast.makeText(activity,"发送失败:"+s,Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * Keys: oac is the old-number code, nac is the new-number code, bm is the new number.
	 */
	private void commit(String oldac, final String phone, String newac) {
		LoadingDialog.start(activity);
		Params params = new Params();
		params.setPassportUrl("user/reBindMobile");
		params.setUserId();
		params.setKV("oac",oldac);
		params.setKV("nac",newac);
		params.setKV("bm",phone);
		HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
			@Override
			public void success(Map<String, String> stringStringMap) {
				LoadingDialog.stop();
				Toast.makeText(activity,"更换成功",Toast.LENGTH_SHORT).show();

				// The session stores the full number, while the listener receives the value from
				// SocialHelper.getMosaicPhone instead. The dialog itself stays open after success.
				String mPhone = SocialHelper.getMosaicPhone(phone);
				AccountEntry chEntry = SdkSession.getInstance().getAccountEntry();
				chEntry.boundMobile = phone;
				SdkSession.getInstance().setAccountEntry(chEntry);
				if (listener != null){
					listener.boundPhone(mPhone);
				}

			}

			@Override
			public void failed(int i, String s) {
				LoadingDialog.stop();
				Toast.makeText(activity,"更换失败:"+s,Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * Runs once and then every second for as long as the dialog is showing. Elapsed whole seconds
	 * are measured from startTime: at 15.4 s this gives 15 and shows "45s", and once more than 59
	 * seconds have passed the button is enabled again. If the dialog is hidden mid-countdown the
	 * rescheduling stops and the button stays disabled.
	 */
	private void updateSmsCount(final TextView textview, final long startTime) {
		if (null != dialog && dialog.isShowing()) {
			int second = (int) ((System.currentTimeMillis() - startTime) / 1000);
			if (second > 59) {
				textview.setEnabled(true);
				textview.setText("发送验证码");
			} else {
				textview.setEnabled(false);
				textview.setText((60 - second) + "s");

				textview.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateSmsCount(textview,startTime);
					}
				}, 1000);
			}
		}
	}
}
