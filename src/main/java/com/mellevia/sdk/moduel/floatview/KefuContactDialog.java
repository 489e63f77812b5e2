/*
 * Shows two contact strings from SdkSession2, read through getContactQq and getContactGzh, each
 * with a copy button that puts it on the system clipboard as plain text. The dialog can be opened
 * from either a BaseDialog or a BaseLoginDialog2. The constructor used decides which parent field
 * is set, and the back button dismisses this dialog and then re-shows whichever parent is
 * non-null.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.moduel.login.BaseLoginDialog2;

// KefuContactDialog - 客服联系对话框
public class KefuContactDialog extends BaseDialog {

    /**
     * Sets only showParent and leaves loginParent null, so back re-shows this parent through
     * showDialog.
     */
    public KefuContactDialog(Activity activity, BaseDialog dialog) {
        super(activity);
        this.showParent = dialog;
    }

    /**
     * Sets only loginParent, so back re-shows this parent through its show method.
     */
    public KefuContactDialog(Activity activity, BaseLoginDialog2 dialog) {
        super(activity);
        this.loginParent = dialog;
    }

    public BaseDialog showParent;
    public BaseLoginDialog2 loginParent;

    @Override
    public String getLayoutId() {
        return "fjd_dialog_kefu_contact";
    }

    @Override
    public void initView() {
        // The text views are filled once, while the view is built.
        TextView qqText = (TextView) findView("fjd_kefu_qq");
        TextView gzhText = (TextView) findView("fjd_kefu_gzh");
        qqText.setText(SdkSession2.getInstance().getContactQq());
        gzhText.setText(SdkSession2.getInstance().getContactGzh());

        View backBtn = findView("ch_dialog_info_goback");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KefuContactDialog.this.dismissDialog();
                if (KefuContactDialog.this.showParent != null) {
                    KefuContactDialog.this.showParent.showDialog();
                }
                if (KefuContactDialog.this.loginParent != null) {
                    KefuContactDialog.this.loginParent.show();
                }
            }
        });

        View qqCopyBtn = findView("fjd_kefu_qq_copy");
        qqCopyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy reads the session value again at click time rather than the TextView
                // text. "text" is the ClipData label, not the copied content.
                ClipboardManager clipboard = (ClipboardManager) KefuContactDialog.this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", SdkSession2.getInstance().getContactQq());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(KefuContactDialog.this.activity, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });

        View gzhCopyBtn = findView("fjd_kefu_gzh_copy");
        gzhCopyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) KefuContactDialog.this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", SdkSession2.getInstance().getContactGzh());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(KefuContactDialog.this.activity, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
