/*
 * Main account panel of the floating view: it shows user name, phone-binding and real-name status
 * from SdkSession. From it the user opens certification, phone binding, customer service, the gift
 * dialog or an account switch. Every click handler first returns early when ClickUtil.isOnceClick
 * returns false. Before opening another dialog the panel hides itself, and child dialogs get this
 * panel as their parent so they can show it again.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.pay.CertificationDialog;
import com.mellevia.sdk.moduel.pay.CertificationListener;
import com.mellevia.sdk.utils.ClickUtil;

public class AccountDialog extends BaseDialog {

    public AccountDialog(Activity activity) {
        super(activity);
    }

    @Override
    public String getLayoutId() {
        return "fjd_float_main";
    }

    @Override
    public void initView() {

        findView("fjd_dialog_login_close").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                dismissDialog();
            }
        });

        TextView tvUser = (TextView) findView("fjd_floatmain_account");
        tvUser.setText(SdkSession.getInstance().getUserName());

        // Status texts are read from the session once, when the view is built; only the real-name
        // label is rewritten later, after certification succeeds.
        TextView phone = (TextView) findView("fjd_floatmain_phone");
        if (SdkSession.getInstance().isBoundPhone()) {
            phone.setText("已绑定手机");
        } else {
            phone.setText("绑定手机");
        }

        final TextView identify = (TextView) findView("fjd_floatmain_identify");
        identify.setText(SdkSession.getInstance().isAuthed() ? "已实名认证" : "未实名认证");
        identify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                //未实名认证时，认证入口
                if (!SdkSession.getInstance().isAuthed()) {
                    // Acts only when not yet authenticated; otherwise the click does nothing. The
                    // panel returns on both outcomes, and on success the label is re-read from the
                    // session.
                    hideDialog();
                    new CertificationDialog(activity, new CertificationListener() {
                        @Override
                        public void success() {
                            showDialog();
                            identify.setText(SdkSession.getInstance().isAuthed() ? "已实名认证" : "未实名认证");
                        }

                        @Override
                        public void faild() {
                            showDialog();
                        }

                    }).showDialog();
                }
            }
        });
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                // Acts only when no phone is bound. The binding dialog gets no listener, so this
                // panel is only reshown by it and its phone label keeps its old text.
                if (!SdkSession.getInstance().isBoundPhone()) {
                    hideDialog();
                    BoundDialog dialog = new BoundDialog(activity, AccountDialog.this);
                    dialog.showDialog();
                }
            }
        });
        findView("fjd_floatmain_kefuLayout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                //隐藏浮点
                hideDialog();
                //显示客服中心
                KefuDialog kefuDialog = new KefuDialog(activity, AccountDialog.this);
                kefuDialog.showDialog();
            }
        });
        findView("fjd_floatmain_settingLayout").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                hideDialog();
                // The settings row opens the gift dialog, with this panel as its parent.
                GiftDialog dialog = new GiftDialog(activity, AccountDialog.this);
                dialog.showDialog();

            }
        });
        findView("fjd_floatmain_swichLayout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                // The panel is hidden, not dismissed, before FjdSdk.switchAccount takes over.
                hideDialog();
                //切换账号
                FjdSdk.switchAccount(activity);
            }
        });


    }
}
