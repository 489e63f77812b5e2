/*
 * Shows the support contact values from SdkSession, with copy buttons that put each value on the
 * clipboard as plain text. It can be opened from a menu dialog or from a login dialog. Each
 * constructor fills one parent field and leaves the other null, and the back button dismisses this
 * dialog and reshows whichever parent is set.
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
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.login.BaseLoginDialog;

public class ZaixianKefuDialog extends BaseDialog {
    BaseDialog showParent;
    /**
     * Set only by the BaseLoginDialog constructor, and reshown through show() instead of
     * showDialog().
     */
    BaseLoginDialog loginParent;

    public ZaixianKefuDialog(Activity activity, BaseDialog showParent) {
        super(activity);
        this.showParent = showParent;
    }


    public ZaixianKefuDialog(Activity activity, BaseLoginDialog showParent) {
        super(activity);
        this.loginParent = showParent;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_kefu_contact";
    }

    @Override
    public void initView() {
        TextView qq = (TextView) findView("fjd_kefu_qq");
        TextView gzh = (TextView) findView("fjd_kefu_gzh");
        qq.setText(SdkSession.getInstance().getQq());
        gzh.setText(SdkSession.getInstance().getGzh());

        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // Both checks run independently; with either constructor exactly one field is
                // non-null, so exactly one parent comes back.
                if (showParent != null) {
                    showParent.showDialog();
                }
                if (loginParent != null) {
                    loginParent.show();
                }
            }
        });

        findView("fjd_kefu_qq_copy").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The value is fetched from the session again at click time instead of being read
                // from the TextView, so the session's current value is what gets copied.
                ClipData myClip = ClipData.newPlainText("text", SdkSession.getInstance().getQq());
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });

        findView("fjd_kefu_gzh_copy").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Same copy steps as the first button, applied to the second session value.
                ClipData myClip = ClipData.newPlainText("text", SdkSession.getInstance().getGzh());
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
