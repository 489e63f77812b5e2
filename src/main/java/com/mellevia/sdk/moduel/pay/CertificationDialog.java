/*
 * Collects a real name and ID number for the signed-in user and posts them with the current user
 * id to the passport path "user/realname". On success it records the session as authenticated,
 * stores the adult flag from the reply, starts the game heartbeat, tells the listener and closes.
 * The back button instead reports failure and closes. Between the request and its callback a
 * loading dialog is shown and then stopped.
 */
package com.mellevia.sdk.moduel.pay;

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
import com.mellevia.sdk.moduel.game.GameHeart;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.widget.LoadingDialog;

import org.json.JSONObject;

public class CertificationDialog extends BaseDialog {

    private EditText editName;
    private EditText editNumber;
    private TextView accountTxt;

    private Activity activity;
    /**
     * May be null; every call to it below is guarded, so a caller can pass null and the dialog
     * still works.
     */
    private CertificationListener listener;

    public CertificationDialog(Activity activity, CertificationListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_certification";
    }

    @Override
    public void initView() {
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving without submitting counts as a failed certification, so the caller's
                // flow does not wait on a dialog that is gone.
                if(listener!=null)
                    listener.faild();
                dismissDialog();
            }
        });
        accountTxt= (TextView) findView("fjd_dialog_certification_account");
        String userName = SdkSession.getInstance().getUserName();
        LogUtil.debugLog(userName);
        accountTxt.setText(userName);
        editName= (EditText) findView("fjd_dialog_certification_realname");
        editNumber= (EditText) findView("fjd_dialog_certification_idnum");
        findView("fjd_dialog_certification_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed first, so whitespace alone counts as empty. The name is
                // checked before the number, so if both are blank only the name prompt appears.
                String name=editName.getText().toString().trim();
                String number=editNumber.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    Toast.makeText(activity,"请输入您的姓名",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(number)){
                    Toast.makeText(activity,"请输入您的身份证号",Toast.LENGTH_SHORT).show();
                    return;
                }

                commit(name,number);
            }
        });
    }

    private void commit(String name, String number) {
        // Started here and stopped in both callbacks, so every request path clears the loading
        // dialog.
        LoadingDialog.start(activity);
        Params params=new Params();
        params.setPassportUrl("user/realname");
        params.setKV("uid", SdkSession.getInstance().getCurrentUserId());
        params.setKV("idcard",number);
        params.setKV("realname",name);
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                LoadingDialog.stop();
                // Auth is set before the reply is parsed. If "is_adult" is missing, getString
                // throws and the heartbeat is skipped, but auth stays "1" and the listener still
                // gets success.
                SdkSession.getInstance().setAuth("1");
                try{
                    SdkSession.getInstance().setAdult(data.getString("is_adult"));
                    GameHeart.registerAndSend(activity);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(listener!=null)
                    listener.success();
                dismissDialog();
            }

            @Override
            public void failed(int code, String error) {
                // The dialog stays open on failure with the server's message shown, so the user
                // can correct the input and press confirm again.
                LoadingDialog.stop();
                Toast.makeText(activity,error,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
