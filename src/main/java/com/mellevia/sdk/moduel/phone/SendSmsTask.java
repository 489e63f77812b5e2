/*
 * Sends a verification SMS as a task: doInBackground calls PhoneRequestApi.sendSms synchronously,
 * and onPostExecute turns the RequestSyncResult into a toast plus one listener callback. The type
 * passed in is sent to the server unchanged, and the constants name its three known values.
 */
package com.mellevia.sdk.moduel.phone;

import android.content.Context;
import android.text.TextUtils;

import com.mellevia.sdk.base.AbstractAsyncTask;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.RequestSyncResult;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;

/**
 * 发送验证码 （异步任务）
 */
public class SendSmsTask extends AbstractAsyncTask<RequestSyncResult<String>> {
    /**
     * PhoneCodeDialog compares its smsType with TYPE_REGISTER to decide whether submit registers.
     */
    public static final int TYPE_REGISTER = 1; // 注册
    public static final int TYPE_BOUND_PHONE = 2; // 绑定手机
    public static final int TYPE_MB_MOBILE = 3; // 密码修改
    private static final String TAG = SendSmsTask.class.getSimpleName();
    private Context context;
    private String phoneNum;
    private int type;
    private LoadingDialog loadingDialog;
    private IRequestListener<String> listener;

    public SendSmsTask(Context context, String phoneNum, int type, IRequestListener<String> listener) {
        this.phoneNum = phoneNum;
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public RequestSyncResult<String> doInBackground() {
        LogUtil.debugLog(TAG, "doInBackground");
        // Returns the RequestSyncResult unchanged; its data is null here unless the send succeeded
        // with a response object.
        return PhoneRequestApi.sendSms(phoneNum, type);
    }

    @Override
    public void onPostExecute(RequestSyncResult<String> result) {
        LogUtil.debugLog(TAG, "onPostExecute result:" + result);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // A success shows a confirmation and calls success(null); a failure carrying text shows
        // that text and passes code and msg on.
        if (result != null) {
            if (result.isSuccess()) {
                CWToast.show(context, "验证码发送成功");

                // 成功回调
                if(listener != null){
                    listener.success(null);
                }

                return;
            } else { // 把错误信息显示给玩家
                // A failure whose msg is empty skips this block and ends with the generic message
                // below.
                if (!TextUtils.isEmpty(result.msg)) {
                    CWToast.show(context, result.msg);
                    // 失败回调
                    if (listener != null) {
                        listener.failed(result.code, result.msg);
                    }
                    return;
                }
            }
        }

        // Reached for a null result or a failure with no message text.
        CWToast.show(context,"验证码发送失败");
        // 失败回调
        if(listener != null){
            listener.failed(result.code,"验证码发送失败");
        }
    }
}
