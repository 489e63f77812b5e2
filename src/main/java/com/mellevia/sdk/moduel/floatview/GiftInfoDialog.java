/*
 * Shows one gift's title and summary, then requests "gift/get" with the user and gift id and shows
 * the returned code. The copy button puts the current code on the clipboard, and the back button
 * dismisses the dialog and runs the callback given at construction.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;

import java.util.Map;

public class GiftInfoDialog extends BaseDialog {


    private TextView codeTxt;
    private TextView contentTxt;
    private TextView titleTxt;
    private Button copyButton;
    /**
     * Run on back in place of a parent dialog reference; GiftDialog passes one that reloads and
     * reshows its list.
     */
    Runnable showParent;
    private GiftModel mGiftModel;
    /**
     * Code from the last successful "gift/get" response; set only in success.
     */
    private String code;

    public GiftInfoDialog(Activity activity,Runnable showParent,GiftModel giftModel) {
        super(activity);
        this.showParent = showParent;
        this.mGiftModel = giftModel;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_gift_info";
    }

    @Override
    public void initView() {
        titleTxt = (TextView) findView("ch_dialog_pwd_title");
        titleTxt.setText(mGiftModel.getTitle());
        contentTxt = (TextView) findView("ch_dialog_gift_content");
        contentTxt.setText(mGiftModel.getSummary());
        codeTxt = (TextView) findView("ch_dialog_gift_code");
        copyButton =(Button) findView("fjd_dialog_gift_ok");
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip;
                // Copies whatever code holds at tap time.
                myClip = ClipData.newPlainText("text", code);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });

        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                showParent.run();
            }
        });
        // The request starts after the views are bound, so success can write straight into
        // codeTxt.
        getGift();
    }

    private void getGift(){
        final Params params = new Params();
        params.setPassportUrl("gift/get");
        params.setUserId();
        params.setKV("gift_id", mGiftModel.getId());

        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int errorCode, String errorMsg) {
                // On failure only a toast appears and the code text is left unchanged.
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void success(Map<String, String> data) {
                code = data.get("code");
                // Shows the code under the label "兑换码：" (redeem code).
                codeTxt.setText("兑换码："+code);
            }
        });
    }

}
