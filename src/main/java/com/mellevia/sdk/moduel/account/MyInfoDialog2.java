/*
 * Lets the signed-in user edit nickname and gender, and shows bound-phone and real-name status
 * with entry points to change them. initView finds the views, wires the click handlers and calls
 * loadInfo to fill them from the SdkSession2 account entry. saveNickname posts nickname and gender
 * to the server and writes them back into that entry. Phone binding hides this dialog and reports
 * back through BindResultListener, which rewrites the phone row. Going back or a successful save
 * dismisses this dialog and reshows parentDialog.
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
import com.mellevia.sdk.http.HttpClient2;
import com.mellevia.sdk.http.RequestParams2;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.moduel.floatview.BoundDialog;
import com.mellevia.sdk.moduel.floatview.BoundListener;
import com.mellevia.sdk.moduel.login.AccountEntry;
import com.mellevia.sdk.moduel.pay.CertificationDialog2;
import com.mellevia.sdk.moduel.pay.CertificationListener;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

public class MyInfoDialog2 extends BaseDialog {

    private EditText nickInput;
    private CheckBox maleBox;
    private TextView maleDesView;
    private CheckBox femaleBox;
    private TextView femaleDesView;
    // 性别：1 男，2 女
    private int gender;
    private EditText boundPhoneInput;
    private TextView bindButton;
    private TextView certButton;
    private EditText certStateInput;
    /**
     * Reshown when this dialog closes through go-back or after a successful save; both paths call
     * it without a null check, so it must be set.
     */
    public BaseDialog parentDialog;

    public MyInfoDialog2(Activity activity, BaseDialog parent) {
        super(activity);
        parentDialog = parent;
    }

    @Override
    public String getLayoutId() {
        return "cw_dialog_my_info";
    }

    @Override
    public void initView() {
        certStateInput = (EditText) findView("ch_dialog_my_sfz_state");
        certButton = (TextView) findView("ch_dialog_my_sfz_bind");
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                parentDialog.showDialog();
            }
        });
        nickInput = (EditText) findView("ch_dialog_my_info_nick");
        maleBox = (CheckBox) findView("ch_dialog_my_info_male");
        maleDesView = (TextView) findView("ch_dialog_my_info_male_des");
        // The male listeners use femaleBox before it is looked up below; this works because clicks
        // only arrive after initView returns.
        maleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkbox and label clicks all make the two boxes act like radio buttons, keeping
                // gender at 1 or 2.
                gender = 1;
                maleBox.setChecked(true);
                femaleBox.setChecked(false);
            }
        });
        maleDesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 1;
                maleBox.setChecked(true);
                femaleBox.setChecked(false);
            }
        });
        femaleBox = (CheckBox) findView("ch_dialog_my_info_female");
        femaleDesView = (TextView) findView("ch_dialog_my_info_female_des");
        femaleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 2;
                maleBox.setChecked(false);
                femaleBox.setChecked(true);
            }
        });
        femaleDesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 2;
                maleBox.setChecked(false);
                femaleBox.setChecked(true);
            }
        });
        boundPhoneInput = (EditText) findView("ch_dialog_my_info_state");
        bindButton = (TextView) findView("ch_dialog_my_info_bound");
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden rather than dismissed, because the binding dialog gets this one as its
                // parent and can show it again.
                hideDialog();
                AccountEntry entry = SdkSession2.getInstance().getAccountEntry();
                String phone = null;
                if (entry != null) {
                    phone = entry.boundMobile;
                }
                BindResultListener listener = new BindResultListener();
                // With no bound phone the bind dialog opens, otherwise the change dialog; both
                // report to the same listener.
                if (TextUtils.isEmpty(phone)) {
                    BoundDialog dialog = new BoundDialog(activity, MyInfoDialog2.this);
                    dialog.setListener(listener);
                    dialog.showDialog();
                } else {
                    BoundChangeDialog dialog = new BoundChangeDialog(activity, MyInfoDialog2.this);
                    dialog.setListener(listener);
                    dialog.showDialog();
                }
            }
        });
        findView("ch_dialog_my_info_commit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNickname();
            }
        });
        // Must run after every view above is found, since it writes into them.
        loadInfo();
        certButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog stays open under the certification dialog; failure changes nothing
                // and success only updates the status row.
                new CertificationDialog2(activity, new CertificationListener() {
                    @Override
                    public void faild() {
                    }

                    @Override
                    public void success() {
                        certStateInput.setText("已认证");
                        certButton.setVisibility(View.GONE);
                    }
                }).showDialog();
            }
        });
    }

    /**
     * A missing session entry leaves the nickname untouched and the phone unbound. Gender is
     * normalized: any value other than 2, such as 0, becomes 1, so the male box ends up checked.
     */
    private void loadInfo() {
        String boundPhone = null;
        AccountEntry entry = SdkSession2.getInstance().getAccountEntry();
        if (entry != null) {
            nickInput.setText(entry.nickName);
            gender = entry.getGender();
            boundPhone = entry.boundMobile;
        }
        if (gender != 2) {
            gender = 1;
        }
        if (gender == 2) {
            femaleBox.setChecked(true);
            maleBox.setChecked(false);
        } else {
            femaleBox.setChecked(false);
            maleBox.setChecked(true);
        }
        if (!TextUtils.isEmpty(boundPhone)) {
            boundPhoneInput.setText(boundPhone);
            bindButton.setText("立即解绑");
        } else {
            boundPhoneInput.setText("未绑定");
            bindButton.setText("立即绑定");
        }
        // Real-name status comes from a session flag, not from the account entry.
        if (SdkSession2.getInstance().isAuthed()) {
            certStateInput.setText("已认证");
            certButton.setVisibility(View.GONE);
        } else {
            certStateInput.setText("未认证");
            certButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty nickname stops with a toast before any request. On failure the dialog stays open
     * with the input kept. On success the session entry, or a new one when none exists, gets the
     * nickname and the gender as a string (2 becomes "2"), and control returns to parentDialog.
     */
    private void saveNickname() {
        final String nickname = nickInput.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(activity, "昵称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog.start(activity);
        RequestParams2 params = new RequestParams2();
        params.setApiPath("ucenter/modifyInfo");
        params.addUserId();
        params.putParam("nick", nickname);
        params.putIntParam("gd", gender);
        HttpClient2.postMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                Toast.makeText(activity, "修改失败:" + msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(Map<String, String> data) {
                LoadingDialog.stop();
                Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                AccountEntry entry = SdkSession2.getInstance().getAccountEntry();
                if (entry == null) {
                    entry = new AccountEntry();
                }
                entry.nickName = nickname;
                entry.gender = String.valueOf(gender);
                SdkSession2.getInstance().setAccountEntry(entry);
                dismissDialog();
                parentDialog.showDialog();
            }
        });
    }

    /**
     * Receives the bind or change result; an empty phone, as sent on go-back, resets the row to
     * unbound with the bind label.
     */
    public class BindResultListener implements BoundListener {

        @Override
        public void boundPhone(String phone) {
            if (!TextUtils.isEmpty(phone)) {
                boundPhoneInput.setText(phone);
                bindButton.setText("立即解绑");
            } else {
                boundPhoneInput.setText("未绑定");
                bindButton.setText("立即绑定");
            }
        }
    }
}
