/*
 * Lets a logged-in user move the bound mobile from the old number to a new one in three server
 * steps: send a code to the old number, send a code to the new number, then submit both codes
 * together with the new number. Each request shows LoadingDialog until its HttpClient2 callback
 * runs, and each successful send starts a one-minute countdown on its own button. The account
 * entry is read from SdkSession2 when the dialog is built, to show the current number, and read
 * again after a successful change, when the masked new number is written back and passed to the
 * optional listener. The back button dismisses this dialog and shows the parent dialog again.
 */
package com.mellevia.sdk.moduel.account;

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
import com.mellevia.sdk.moduel.floatview.BoundListener;
import com.mellevia.sdk.moduel.login.AccountEntry;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

public class BoundChangeDialog extends BaseDialog {
    /**
     * Optional callback given the masked new number after a successful change; when null, nobody
     * is notified.
     */
    public BoundListener listener;
    public String mobile;
    public AccountEntry loginInfo;
    public EditText oldCodeEdit;
    public EditText newPhoneEdit;
    public EditText newCodeEdit;
    public TextView sendOldBtn;
    public TextView sendNewBtn;
    public BaseDialog parentDialog;

    public BoundChangeDialog(Activity activity, BaseDialog parentDialog) {
        super(activity);
        this.parentDialog = parentDialog;
        // Read once here, so the number shown in initView is the one that was bound when the
        // dialog was constructed.
        loginInfo = SdkSession2.getInstance().getAccountEntry();
    }

    @Override
    public String getLayoutId() {
        return "cw_dialog_bound_change";
    }

    @Override
    public void initView() {
        TextView showPhone = (TextView) findView("ch_dialog_bound_change_show_phone");
        showPhone.setText("原绑定号码：" + loginInfo.boundMobile);

        oldCodeEdit = (EditText) findView("ch_dialog_bound_edit_old_code");
        newPhoneEdit = (EditText) findView("ch_dialog_bound_edit_new_phone");
        newCodeEdit = (EditText) findView("ch_dialog_bound_edit_new_code");
        sendOldBtn = (TextView) findView("ch_dialog_bound_btn_send_old");
        sendNewBtn = (TextView) findView("ch_dialog_bound_btn_send_new");

        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before showing the parent so only one of the two dialogs is on screen;
                // parentDialog must be non-null or this click throws a NullPointerException.
                dismissDialog();
                parentDialog.showDialog();
            }
        });


        //重新设置的发送验证码
        sendOldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOldMobileCode();
            }
        });

        //重新设置的发送验证码
        sendNewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = newPhoneEdit.getText().toString();
                // Only emptiness is checked; the number's format is left to the server's reply.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendNewMobileCode(phone);
            }
        });


        findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldCode = oldCodeEdit.getText().toString();
                String newPhone = newPhoneEdit.getText().toString();
                String newCode = newCodeEdit.getText().toString();

                // Fields are checked in the order old code, new number, new code, and the first
                // empty one stops the submit with its toast, so both code fields share the same
                // message.
                if (TextUtils.isEmpty(oldCode)) {
                    Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(newPhone)) {
                    Toast.makeText(activity, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(newCode)) {
                    Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                changeMobile(oldCode, newPhone, newCode);
            }
        });
    }

    /**
     * Posts the old-number code as oac, the new-number code as nac and the new number as bm to
     * user/reBindMobile, with the user id added by RequestParams2.
     */
    private void changeMobile(String oldCode, final String newPhone, String newCode) {
        LoadingDialog.start(activity);
        RequestParams2 params = new RequestParams2();
        params.setApiPath("user/reBindMobile");
        params.addUserId();
        params.putParam("oac", oldCode);
        params.putParam("nac", newCode);
        params.putParam("bm", newPhone);
        HttpClient2.postMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int httpcode, String msg) {
                // The loading indicator is stopped before the toast on both outcomes; on failure
                // the form keeps its input for another try.
                LoadingDialog.stop();
                Toast.makeText(activity, "更换失败:" + msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(Map<String, String> map) {
                LoadingDialog.stop();
                Toast.makeText(activity, "更换成功", Toast.LENGTH_SHORT).show();
                // The session and the listener both receive the number already masked by
                // SocialHelper.getMosaicPhone, so later readers of boundMobile see the masked
                // form; this dialog itself is not dismissed here.
                String formattedMobile = SocialHelper.getMosaicPhone(newPhone);
                AccountEntry info = SdkSession2.getInstance().getAccountEntry();
                info.boundMobile = formattedMobile;
                SdkSession2.getInstance().setAccountEntry(info);
                if (listener != null) {
                    listener.boundPhone(formattedMobile);
                }
            }
        });
    }

    private void sendNewMobileCode(final String phone) {
        LoadingDialog.start(activity);
        RequestParams2 params = new RequestParams2();
        // Unlike the old-number request, this one carries the target number as bm, since the code
        // must go to the number being added.
        params.setApiPath("user/newMobileCode");
        params.addUserId();
        params.putParam("bm", phone);
        HttpClient2.postMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int httpcode, String msg) {
                LoadingDialog.stop();
                Toast.makeText(activity, "发送失败:" + msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(Map<String, String> map) {
                LoadingDialog.stop();
                Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
                // The countdown starts at success time, not click time, so the 60 seconds count
                // from when the server accepted the send.
                refreshCountdown(sendNewBtn, System.currentTimeMillis());
            }
        });
    }

    private void sendOldMobileCode() {
        LoadingDialog.start(activity);
        RequestParams2 params = new RequestParams2();
        // Only the user id is sent, with no number, so the server chooses which number receives
        // this code.
        params.setApiPath("user/oldMobileCode");
        params.addUserId();
        HttpClient2.postMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int httpcode, String msg) {
                LoadingDialog.stop();
                Toast.makeText(activity, "发送失败:" + msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(Map<String, String> map) {
                LoadingDialog.stop();
                Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
                refreshCountdown(sendOldBtn, System.currentTimeMillis());
            }
        });
    }

    /**
     * Redraws btn once a second from startTime until 60 whole seconds have passed. Example: 15 400
     * ms after startTime, times is 15 and the label reads "45s"; at 60 000 ms times is 60, which
     * is over 59, so the button is enabled and relabelled. The dialog check ends the self-posting
     * chain once the dialog is gone or hidden.
     */
    private void refreshCountdown(final TextView btn, final long startTime) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        long diffTime = System.currentTimeMillis() - startTime;
        // Integer division floors, so the label reads "60s" for the whole first second.
        int times = (int) (diffTime / 1000);
        if (times > 59) {
            btn.setEnabled(true);
            btn.setText("发送验证码");
        } else {
            btn.setEnabled(false);
            btn.setText((60 - times) + "s");
            btn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshCountdown(btn, startTime);
                }
            }, 1000);
        }
    }

    /**
     * The field is read only when a change succeeds, so this may be set before or after the dialog
     * is shown.
     */
    public void setListener(BoundListener listener) {
        this.listener = listener;
    }
}
