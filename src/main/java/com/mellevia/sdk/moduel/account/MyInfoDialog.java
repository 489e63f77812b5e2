/*
 * Profile dialog for nickname, gender, bound phone and real-name status. initView finds the views
 * and wires the handlers, getInfo fills them from the session's AccountEntry, and commit posts the
 * nickname and gender and writes them back into the session. The bind button hides this dialog and
 * opens BoundDialog or ChangeBoundDialog with this dialog as parent, and a BoundState listener
 * updates the phone label when binding changes. Back and a successful save both dismiss this
 * dialog and show parentDialog again.
 */
package com.mellevia.sdk.moduel.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.floatview.BoundDialog;
import com.mellevia.sdk.moduel.floatview.BoundListener;
import com.mellevia.sdk.moduel.login.AccountEntry;
import com.mellevia.sdk.moduel.pay.CertificationDialog;
import com.mellevia.sdk.moduel.pay.CertificationListener;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

public class MyInfoDialog extends BaseDialog {

	private EditText editNick;
	private EditText tvBoundDes;
	private CheckBox checkMale;
	private CheckBox checkFemale;
	private TextView checkMaleDes;
	private TextView checkFemaleDes;
	/**
	 * Holds 1 for male or 2 for female; getInfo turns any other value into 1, and commit sends
	 * this value.
	 */
	private int gender;

	private TextView btnBound;
	private TextView checkSfz;
	private EditText editSfzDes;

	/**
	 * Shown again after back or a successful save; this dialog is dismissed first.
	 */
	BaseDialog parentDialog;

	public MyInfoDialog(Activity activity, BaseDialog parentDialog) {
		super(activity);
		this.parentDialog = parentDialog;
	}

	@Override
	public String getLayoutId() {
		return "cw_dialog_my_info";
	}

	@Override
	public void initView() {
		editSfzDes = (EditText) findView("ch_dialog_my_sfz_state");
		checkSfz = (TextView) findView("ch_dialog_my_sfz_bind");
		findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissDialog();
				parentDialog.showDialog();
			}
		});
		editNick = (EditText) findView("ch_dialog_my_info_nick");
		checkMale = (CheckBox) findView("ch_dialog_my_info_male");
		checkMaleDes = (TextView) findView("ch_dialog_my_info_male_des");

		// The two check boxes are kept exclusive by hand: each click sets both states, so tapping
		// a box that is already checked leaves it checked.
		checkMale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gender = 1;
				checkMale.setChecked(true);
				checkFemale.setChecked(false);
			}
		});

		// Tapping the label does the same as tapping its box.
		checkMaleDes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gender = 1;
				checkMale.setChecked(true);
				checkFemale.setChecked(false);
			}
		});

		// The female box is found after the male handlers are created; those handlers use it only
		// when clicked, when it is already set.
		checkFemale = (CheckBox) findView("ch_dialog_my_info_female");
		checkFemaleDes = (TextView) findView("ch_dialog_my_info_female_des");

		checkFemale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gender = 2;
				checkMale.setChecked(false);
				checkFemale.setChecked(true);
			}
		});

		checkFemaleDes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gender = 2;
				checkMale.setChecked(false);
				checkFemale.setChecked(true);
			}
		});

		tvBoundDes = (EditText) findView("ch_dialog_my_info_state");
		btnBound = (TextView) findView("ch_dialog_my_info_bound");

		btnBound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hidden, not dismissed, because it is passed as the parent of the binding dialog
				// that opens next.
				hideDialog();
				String phoneNum = null;
				AccountEntry entry = SdkSession.getInstance().getAccountEntry();
				if (entry != null) {
					phoneNum = entry.boundMobile;
				}

				BoundState boundState = new BoundState();
				// With no entry or an empty bound mobile, the bind dialog opens; otherwise the
				// change-binding dialog opens. Both get a new BoundState.
				if (TextUtils.isEmpty(phoneNum)) {
					BoundDialog dialog = new BoundDialog(activity, MyInfoDialog.this);
					dialog.setListener(boundState);
					dialog.showDialog();
				} else {
					ChangeBoundDialog dialog = new ChangeBoundDialog(activity, MyInfoDialog.this);
					dialog.setListener(boundState);
					dialog.showDialog();
				}
			}
		});

		findView("ch_dialog_my_info_commit").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commit();
			}
		});

		// 获取
		getInfo();

		checkSfz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only success changes anything: the label reads verified and the button is
				// hidden; failure leaves both as they were.
				new CertificationDialog(activity, new CertificationListener() {
					@Override
					public void success() {
						editSfzDes.setText("已认证");
						checkSfz.setVisibility(View.GONE);
					}

					@Override
					public void faild() {

					}
				}).showDialog();

			}
		});
	}

	private void getInfo() {
		String phoneNum = null;
		AccountEntry entry = SdkSession.getInstance().getAccountEntry();
		if (entry != null) {
			editNick.setText(entry.nickName);
			gender = entry.getGender();

			phoneNum = entry.boundMobile;
		}

		// For example, a getGender result of 0 (or no entry at all) becomes 1, so male is checked;
		// 2 stays 2 and checks female.
		gender = gender == 2 ? 2 : 1;
		if (gender == 2) {
			checkFemale.setChecked(true);
			checkMale.setChecked(false);
		} else {
			checkFemale.setChecked(false);
			checkMale.setChecked(true);
		}

		// The bound number is shown as is, and the button offers unbinding; with no number it
		// offers binding.
		if (!TextUtils.isEmpty(phoneNum)) {
			tvBoundDes.setText(phoneNum);
			btnBound.setText("立即解绑");
		} else {
			tvBoundDes.setText("未绑定");
			btnBound.setText("立即绑定");
		}

		// isAuthed sets both the label text and whether the verify button shows.
		if (SdkSession.getInstance().isAuthed()) {
			editSfzDes.setText("已认证");
			checkSfz.setVisibility(View.GONE);
		} else {
			editSfzDes.setText("未认证");
			checkSfz.setVisibility(View.VISIBLE);
		}

	}

	private void commit() {
		final String nickName = editNick.getText().toString();
		// Not trimmed, so a nickname of only spaces passes this check.
		if (TextUtils.isEmpty(nickName)) {
			Toast.makeText(activity, "昵称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// 显示loading
		LoadingDialog.start(activity);

		Params params = new Params();

		params.setPassportUrl("ucenter/modifyInfo");
		// setUserId adds the current user's id, so the server knows whose profile to change.
		params.setUserId();
		params.setKV("nick", nickName);
		params.setKV("gd", gender);

		HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {

			@Override
			public void success(Map<String, String> data) {

				LoadingDialog.stop();

				Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();

				// With no session entry, a new one is made holding only the nickname and gender,
				// and it is set as the session's entry.
				AccountEntry entry = SdkSession.getInstance().getAccountEntry();
				if (entry == null) {
					entry = new AccountEntry();
				}
				entry.nickName = nickName;
				// gender is an int here but stored as a string in the entry; getGender reads it
				// back in getInfo.
				entry.gender = String.valueOf(gender);
				SdkSession.getInstance().setAccountEntry(entry);

				dismissDialog();
				parentDialog.showDialog();
			}

			@Override
			public void failed(int code, String error) {
				// The dialog stays open with the edits, and the server's error follows the failure
				// prompt.
				LoadingDialog.stop();
				Toast.makeText(activity, "修改失败:" + error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Binding dialogs call boundPhone with the current number; an empty or null number means
	 * unbound and resets the label and button text.
	 */
	class BoundState implements BoundListener {

		@Override
		public void boundPhone(String phone) {
			if (!TextUtils.isEmpty(phone)) {
				tvBoundDes.setText(phone);
				btnBound.setText("立即解绑");
			} else {
				tvBoundDes.setText("未绑定");
				btnBound.setText("立即绑定");
			}
		}
	}
}
