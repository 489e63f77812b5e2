/*
 * Wraps GameRequestApi calls in UI flow for the game's callbacks. enterGame can show a loading
 * indicator, and on failure opens a dialog that either retries enterGame or runs FjdSdk's back
 * handling and then reports exit. updateLevel maps the role report result onto an
 * UpdateRoleCallBack.
 */
package com.mellevia.sdk.moduel.game;

import android.app.Activity;
import android.view.View;

import com.mellevia.sdk.api.EnterGameCallBack;
import com.mellevia.sdk.api.ExitCallBack;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.api.UpdateRoleCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.widget.CWAlertDialog;
import com.mellevia.sdk.widget.LoadingDialog;

public class GameHelper {

    /**
     * alert only decides whether a loading indicator is started and stopped; every failure goes to
     * retry either way.
     */
    public static void enterGame(final Activity activity, final EnterGameCallBack callback, final boolean alert) {
        if (alert) {
            LoadingDialog.start(activity);
        }
        GameRequestApi.enterGame(activity, new IRequestListener<String>() {
            @Override
            public void success(String data) {
                if (alert) {
                    LoadingDialog.stop();
                }
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void failed(int errCode, String errMsg) {
                if (alert) {
                    LoadingDialog.stop();
                }
                // Errors always lead to the retry dialog, so the callback only ever hears success
                // or exit, never a failure.
                retry(activity, callback, errCode, errMsg);
            }
        });
    }

    private static void retry(final Activity mActivity, final EnterGameCallBack cb, int errCode, String errMsg) {
        final CWAlertDialog dialog = new CWAlertDialog(mActivity);
        dialog.show();
        dialog.setTitle("提示");
        dialog.setContent("获取数据失败:" + errMsg);
        dialog.setOkButton("重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Retries pass alert as true, so later attempts show the loading indicator even if
                // the first did not. Each failure opens a new dialog, so there is no limit on
                // retries.
                enterGame(mActivity, cb, true);
            }
        });
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does not close the dialog by itself; the dialog closes and cb.exit runs
                // only when FjdSdk invokes the exit callback.
                FjdSdk.handleBackAction(mActivity, new ExitCallBack() {
                    @Override
                    public void exit() {
                        dialog.dismiss();
                        if (cb != null) {
                            cb.exit();
                        }
                    }
                });
            }
        });
    }

    public static void updateLevel(final UpdateRoleCallBack callback) {
        GameRequestApi.levelUp(new IRequestListener<String>() {
            @Override
            public void success(String data) {
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void failed(int errCode, String errMsg) {
                if (callback != null) {
                    callback.failed(errMsg);
                }
            }
        });
    }
}
