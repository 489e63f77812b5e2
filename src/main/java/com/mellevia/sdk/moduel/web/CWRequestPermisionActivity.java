/*
 * Short-lived activity that asks for storage and phone-state permissions, then hands control back
 * to FjdSdk.reInit and closes itself. The grant results are never examined, so reInit runs whether
 * the user allowed or denied.
 */
package com.mellevia.sdk.moduel.web;

import android.Manifest;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.base.BaseActivity;
import com.mellevia.sdk.utils.LogUtil;

/**
 * Started by FjdSdk.init on the first launch when a permission is missing: asks for them and,
 * whatever the answer, resumes the init through FjdSdk.reInit.
 */
public class CWRequestPermisionActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int REQUEST_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] needPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        // The request code links the answer in onRequestPermissionsResult to this request.
        ActivityCompat.requestPermissions(this, needPermissions, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers with any other request code are ignored and leave this screen open.
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        LogUtil.debugLog("permission result " + grantResults.length);
        // reInit runs before finish, and the activity then closes whatever the answer was.
        FjdSdk.reInit();
        finish();
    }
}
