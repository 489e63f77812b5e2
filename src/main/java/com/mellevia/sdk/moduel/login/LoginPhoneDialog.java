/*
 * Runs a phone-number login that also registers new users. Setup reads an optional TapTap id from
 * the app's manifest meta-data, wires the click handlers and fills the phone field from the saved
 * users whose names pass the phone-number check. Pressing login validates the agreement box and
 * the number, then requests a register-type SMS; once it is sent this dialog hides and a
 * PhoneCodeDialog takes over, and its result either shows this dialog again or closes it with a
 * success callback. The drop-down arrow opens a PopupWindow over the same filtered user list.
 * Other clicks cancel, switch to LoginAccountDialog or open agreement pages while this dialog is
 * hidden.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.phone.PhoneCodeDialog;
import com.mellevia.sdk.moduel.phone.SendSmsTask;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.utils.VerifyFormatUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/*
 * 手机号快速登录并完成注册
 */
public class LoginPhoneDialog extends BaseLoginDialog implements View.OnClickListener {
    private static final String SPECIAL_PWD = "###pwd###";
    ImageView imgOperate;
    TextView switchLogin;
    Button btnLogin;
    View rlAnchor;
    ListView lv_group;
    EditText editUser;
    UserListAdapter myBaseAdapter;
    private ImageView imgClose;
    private PopupWindow popupWindow;
    /**
     * Password of the saved user now shown in editUser. It is set at setup, when a popup entry is
     * picked and after a deletion refills the field.
     */
    private String lastLoginPasswd;
    private boolean isPwdShowing = false;
    /**
     * Holds the session's saved users, replaced in initDialog by the phone-number-only subset.
     * Popup positions are read straight from this list, so it has to stay in the order the adapter
     * shows.
     */
    private List<LoginUserInfo> listUsers;

    public interface FindAccountCallback {
        void findAccount(String userName);
    }

    private CheckBox cbx;
    private TextView userProtal;
    private TextView privateProtal;
    private LinearLayout taptapLayout;

    private String tapTapId;

    /**
     * Static, so it is shared by every instance; dismiss() sets it back to null.
     */
    public static FindAccountCallback findAccountCallback = null;

    public LoginPhoneDialog(Activity context, LoginCallBack callBack) {
        super(context, callBack, ViewUtil.getLayoutRs(context, "fjd_dialog_login_phone"));
    }

    @Override
    protected void initDialog() {
            // 根据配置显示
        try {
            // A missing FJD_TapTap_ID key gives an empty id. Any exception here, such as a null
            // metaData bundle when the app declares none, is only printed and leaves tapTapId
            // null.
            Bundle bundlemeta = activity.getApplication().getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
                tapTapId = bundlemeta.containsKey("FJD_TapTap_ID") ? bundlemeta
                        .getString("FJD_TapTap_ID", "") : "";

        } catch (Exception e) {
            e.printStackTrace();
        }
        rlAnchor = getView("ch_dialog_login_anchor");
        editUser = (EditText) getView("fjd_dialog_login_phone_edit");
        imgOperate = (ImageView) getView("fjd_dialog_login_phone_pull");
        btnLogin = (Button) getView("fjd_dialog_phonelogin_ok");

        imgClose = (ImageView) getView("fjd_dialog_login_close");
        imgClose.setOnClickListener(this);

        switchLogin = (TextView) getView("fjd_dialog_phonelogin_swith");
        switchLogin.setOnClickListener(this);

        cbx = (CheckBox) getView("ch_dialog_login_cbx");

        userProtal = (TextView) getView("fjd_dialog_phonelogin_useragreement");
        userProtal.setOnClickListener(this);
        privateProtal = (TextView) getView("fjd_dialog_phonelogin_private");
        privateProtal.setOnClickListener(this);

        imgOperate.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        taptapLayout = (LinearLayout) getView("fjd_dialog_login_taptap");
        taptapLayout.setOnClickListener(this);

        // A null id and an empty id both hide the TapTap entry.
        if (TextUtils.isEmpty(tapTapId)) {
            taptapLayout.setVisibility(View.GONE);
        }

        listUsers = session.getUserList();
        if (listUsers != null && listUsers.size() > 0) {
            // Only entries whose name passes VerifyFormatUtil.isPhoneNum are kept; other saved
            // accounts do not appear in this dialog at all.
            List<LoginUserInfo> temp = new ArrayList<>();
            for (LoginUserInfo info : listUsers) {
                String name = info.userName;
                if (VerifyFormatUtil.isPhoneNum(name)) {
                    temp.add(info);
                }
            }
            listUsers = temp;
        }
        // If no phone-number users remain, the drop-down arrow is removed from the layout.
        // Otherwise the first entry's name and password are prefilled.
        if (listUsers == null || listUsers.size() == 0) {
            imgOperate.setVisibility(View.GONE);
        } else {
            editUser.setText(listUsers.get(0).userName);
            lastLoginPasswd = listUsers.get(0).passwd;
            imgOperate.setVisibility(View.VISIBLE);
        }
    }




    @Override
    public void onClick(View view) {
        if (view == imgOperate) {
            operate();
        } else if (view == imgClose) {
            // Closing counts as a failed login: the callback receives the cancel message before
            // the dialog is dismissed.
            callbackFailed("取消登录");
            dismiss();
        } else if (view == switchLogin) {
            // ClickUtil.isOnceClick filters rapid repeat taps; a rejected tap does nothing.
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            // This dialog is dismissed and replaced by the account-login dialog, which is handed
            // the same callback.
            dismiss();
            new LoginAccountDialog(activity, callback).show();
        } else if (view == btnLogin) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            login();
        } else if (view == userProtal) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }

            String url = SdkSession.getInstance().getUserDoc();
            if (!TextUtils.isEmpty(url)) {
                // The dialog is hidden rather than dismissed while the page is open, so its fields
                // keep their input. The Runnable given to openWebView shows it again.
                ProxyWebActivity.openWebView(activity, url, new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                dialog.hide();
            } else {
                // An empty document URL from the session only produces a toast.
                Toast.makeText(activity, "还未配置用户协议", Toast.LENGTH_SHORT).show();
            }
        } else if (view == privateProtal) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }

            String url = SdkSession.getInstance().getPrivateDoc();
            if (!TextUtils.isEmpty(url)) {
                ProxyWebActivity.openWebView(activity, url, new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                dialog.hide();
            } else {
                Toast.makeText(activity, "还未配置隐私政策", Toast.LENGTH_SHORT).show();
            }
        } else if (view == taptapLayout) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }
        }
    }

    /**
     * Logs in with a TapTap access token and MAC key behind a loading dialog. On success it
     * dismisses and reports the session's user name, id and token. On failure it shows a toast and
     * passes the error to callbackFailed.
     */
    private void doTapLogin(String accessToken, String macKey) {
        LoadingDialog.start(activity);
        LoginRequestApi.loginTapTap(accessToken, macKey, new IRequestListener<String>() {

            @Override
            public void success(String result) {
                LogUtil.debugLog("logResult" + result);
                LoadingDialog.stop();
                doSuccess();
            }

            private void doSuccess() {
                dismiss();
                callbackSuccess(session.getUserName(), session.getCurrentUserId(), session.getToken());
            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                CWToast.show(activity, "进入游戏失败：" + error);
                callbackFailed(error);
            }
        });
    }



    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the static callback each time this dialog closes, whether by cancel, by switching
        // dialogs or by success.
        findAccountCallback = null;
    }

    /**
     * Checks run in order: agreement ticked, number not empty, number format valid. The first
     * check that fails shows its toast and stops, so only a valid trimmed number reaches sendMsg.
     */
    private void login() {
        if (!cbx.isChecked()) {
            CWToast.show(activity, "请阅读并同意协议");
            return;
        }

        String phoneNum = editUser.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            CWToast.show(activity, "请输入手机号码");

            return;
        }
        if (!VerifyFormatUtil.isPhoneNum(phoneNum)) {
            CWToast.show(activity, "请输入正确的手机号码");
            return;
        }

        sendMsg(phoneNum);

    }

    private void sendMsg(final String phoneNum) {
        // With no network connection, no SMS request is made.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            CWToast.show(activity, "请检查您当前的网络");
            return;
        }

        // The SMS is requested as TYPE_REGISTER, and the same type is passed on to the
        // PhoneCodeDialog.
        SendSmsTask sendSmsTask = new SendSmsTask(activity, phoneNum, SendSmsTask.TYPE_REGISTER, new IRequestListener<String>() {

            @Override
            public void success(String result) {
                // Hidden, not dismissed, so that the code dialog's back result can show it again.
                dialog.hide();
                final PhoneCodeDialog phoneCodeDialog = new PhoneCodeDialog(activity, phoneNum, SendSmsTask.TYPE_REGISTER);
                phoneCodeDialog.setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // When the code dialog finishes, a back result shows this dialog again.
                        // Any other result dismisses it and reports success with the typed number
                        // and the session's current user id and token.
                        PhoneCodeDialog.ResultMode model = phoneCodeDialog.getResultMode();
                        if (model.isBack) {
                            dialog.show();
                        } else {
                            dialog.dismiss();
                            callbackSuccess(phoneNum, session.getCurrentUserId(), session.getToken());
                        }
                    }
                });
                phoneCodeDialog.showDialog();
            }

            @Override
            public void failed(int code, String errorMsg) {
            }
        });
        sendSmsTask.execute();

    }

    /**
     * Calls LoginRequestApi.phoneRegister behind a loading dialog. On success it dismisses and
     * reports the given user name with the session's id and token. On failure it only shows a
     * toast: callbackFailed is not called and the dialog stays open.
     */
    private void doPhoneLogin(final String userName, String passwd) {
        LoadingDialog.start(activity);
        LoginRequestApi.phoneRegister(userName, passwd, new IRequestListener<String>() {

            @Override
            public void success(String result) {
                LoadingDialog.stop();
                doSuccess();
                LogUtil.debugLog("phoneLoginResult" + result);
            }

            private void doSuccess() {
                dismiss();
                callbackSuccess(userName, session.getCurrentUserId(), session.getToken());
            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                CWToast.show(activity, "进入游戏失败：" + error);
            }
        });
    }




    private void operate() {
        showPopUp();
    }

    /**
     * Builds a new adapter and PopupWindow every time it opens. The current input is marked as the
     * selected row, and the popup width matches rlAnchor.
     */
    private void showPopUp() {
        imgOperate.setImageResource(ViewUtil.getDrawableRs(activity, "cw_dialog_autologin_pack"));
        View contentView = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "cw_dialog_login_pop_list"), null);
        lv_group = (ListView) contentView.findViewById(ViewUtil.getIdRs(activity, "ch_pop_list"));
        myBaseAdapter = new UserListAdapter(activity, listUsers, new UserListAdapter.DeleteListener() {
            @Override
            public void delete(String userName, boolean noMoreUser) {
                String inputUserName = editUser.getText().toString();
                if (!TextUtils.isEmpty(inputUserName) && inputUserName.equals(userName)) {
                    editUser.setText("");
                }

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                if (noMoreUser) {
                    // INVISIBLE keeps the arrow's layout space, unlike the GONE used at setup.
                    imgOperate.setVisibility(View.INVISIBLE);

                } else {
                    // 显示第一条
                    if (listUsers != null && listUsers.size() > 0) {
                        String name = listUsers.get(0).userName;
                        lastLoginPasswd = listUsers.get(0).passwd;
                        editUser.setText(name);
                        if (!TextUtils.isEmpty(lastLoginPasswd)) {
                        }
                    }
                }

            }
        });
        String username = editUser.getText().toString().trim();
        myBaseAdapter.setSelected(username);
        lv_group.setAdapter(myBaseAdapter);

        // 创建PopupWindow对象，其中：
        // 第一个参数是用于PopupWindow中的View，第二个参数是PopupWindow的宽度，
        // 第三个参数是PopupWindow的高度
        popupWindow = new PopupWindow(contentView, rlAnchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置PopupWindow能否获得焦点
        popupWindow.setFocusable(true);
        // 设置PopupWindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(false);
        // 消除popupwindow背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        imgOperate.setImageResource(ViewUtil.getDrawableRs(activity, "cw_dialog_autologin_pack"));
        // Opens directly below rlAnchor. The pack icon set above marks the list as open.
        popupWindow.showAsDropDown(rlAnchor);
        popupWindow.update();
        // However the popup closes (a picked entry, a deletion or a focus-driven dismissal), the
        // arrow goes back to the expand icon.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgOperate.setImageResource(ViewUtil.getDrawableRs(activity, "cw_dialog_autologin_expand"));
            }
        });
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes listUsers directly. For example, tapping the second row
                // fills the field with listUsers.get(1).userName and takes that entry's password.
                String name = listUsers.get(position).userName;
                editUser.setText(name);
                lastLoginPasswd = listUsers.get(position).passwd;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /*
     * 处理光标聚焦
     */
    private void handleFocus() {
        // Focus follows the content: a filled field gives up focus and an empty one takes it.
        if (!editUser.getText().toString().isEmpty()) {
            editUser.clearFocus();
        } else {
            editUser.requestFocus();
        }
    }

    /**
     * Looks up the drawable's id at runtime by resource name through ViewUtil.
     */
    private int getDrawableId(String resName) {
        return ViewUtil.getDrawableRs(activity, resName);
    }


}
