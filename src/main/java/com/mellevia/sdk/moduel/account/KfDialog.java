/*
 * Customer-service contact dialog that shows a QQ number, a QQ group and a WeChat account taken
 * from the session's account entry. Each row first tries to open the matching app through
 * SocialHelper. When that is not possible, it copies the shown text to the clipboard and confirms
 * with a toast. The WeChat row always copies and then opens WeChat.
 */
package com.mellevia.sdk.moduel.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.login.AccountEntry;

public class KfDialog extends BaseDialog {

    /**
     * These views are filled in at the end of initView; the click handlers read them only when
     * tapped, after initView has returned.
     */
    private TextView tvQQ, tvQQClub, tvWx;

    /**
     * The QQ group key comes from the account entry; it stays null when there is no entry.
     */
    private String key;

    public KfDialog(Activity activity) {
        super(activity);
    }

    @Override
    public String getLayoutId() {
        return "ch_dialog_kf";
    }

    @Override
    public void initView() {

        findView("ch_dialog_kf_close").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        findView("ch_dialog_kf_item_qq").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String text = tvQQ.getText().toString();

                // callQQ returns false when QQ could not be opened; only then is the number
                // copied.
                boolean state = SocialHelper.callQQ(activity, text);
                if (!state) {
                    ClipboardManager myClipboard;
                    myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                    ClipData myClip = ClipData.newPlainText("text", text);
                    myClipboard.setPrimaryClip(myClip);

                    Toast.makeText(activity, "已复制QQ号", Toast.LENGTH_SHORT).show();
                }

            }
        });

        findView("ch_dialog_kf_item_qq_club").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The || short-circuits, so an empty key skips callQQClub and goes straight to
                // copying the group number shown.
                if (TextUtils.isEmpty(key) || !SocialHelper.callQQClub(activity, key)) {
                    String text = tvQQClub.getText().toString();
                    ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                    ClipData myClip = ClipData.newPlainText("text", text);
                    myClipboard.setPrimaryClip(myClip);

                    Toast.makeText(activity, "已复制QQ群号", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findView("ch_dialog_kf_item_wx").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Always copies first and then opens WeChat, because the account name has to be
                // pasted in WeChat's own search.
                String text = tvWx.getText().toString();
                ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);

                Toast.makeText(activity, "已复制微信公众号", Toast.LENGTH_SHORT).show();
                SocialHelper.openWechat(activity);
            }
        });

        tvQQ = (TextView) findView("ch_dialog_kf_qq");
        tvQQClub = (TextView) findView("ch_dialog_kf_qq_club");
        tvWx = (TextView) findView("ch_dialog_kf_wx");

        // If the entry is null, or a field is empty, the text from the layout stays; the key is
        // copied even when null.
        AccountEntry entry = SdkSession.getInstance().getAccountEntry();
        if (entry != null) {
            if (!TextUtils.isEmpty(entry.qq)) {
                tvQQ.setText(entry.qq);
            }

            if (!TextUtils.isEmpty(entry.wx)) {
                tvWx.setText(entry.wx);
            }

            if (!TextUtils.isEmpty(entry.qqClub)) {
                tvQQClub.setText(entry.qqClub);
            }

            this.key = entry.qqClubKey;
        }
    }
}
