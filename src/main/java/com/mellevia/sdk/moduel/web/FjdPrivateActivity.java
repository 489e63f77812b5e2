/*
 * Shows the agreement screen and, once the user has agreed, starts the game. The stored flag from
 * DataStorage.readIsAgreeStartApp chooses the path: when it is false, the code prepares
 * SdkSession, asks InitRequestApi for the document texts, stores any it receives in SdkSession and
 * then opens AgreenmentDialog with a Runnable that calls goToMain. The dialog opens whether the
 * request succeeds or fails. When the flag is true, goToMain runs at once. goToMain sets up FjdSdk
 * and launches the activity class named in the manifest meta-data.
 */
package com.mellevia.sdk.moduel.web;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import androidx.core.app.ActivityCompat;

import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.base.BaseActivity;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.init.AgreenmentDialog;
import com.mellevia.sdk.moduel.init.InitRequestApi;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;

import org.json.JSONObject;

public class FjdPrivateActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int REQUEST_READ_PHONE_STATE = 1;

    /**
     * Keeps a reference to the activity, because inside the anonymous listener and Runnable
     * classes "this" would mean those objects.
     */
    private FjdPrivateActivity context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView; Android throws if a window feature is
        // requested after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        setContentView(ViewUtil.getLayoutRs(this, "fjd_activity_agreenment"));
        initView();
    }

    private void initView() {
        if (!DataStorage.readIsAgreeStartApp(context)) {
            // SdkSession is only set up on this path, before the request whose success callback
            // writes into SdkSession.getInstance().
            SdkSession.ensureInit(context);
            InitRequestApi.getDocInfo(new IRequestListener<JSONObject>() {
                @Override
                public void success(JSONObject object) {
                    // Each key is optional and is read on its own, so a reply with only "user"
                    // updates only the user text. Because the dialog is shown after the try block,
                    // a parse error still leads to the dialog.
                    try {
                        if (object.has("private")) {
                            SdkSession.getInstance().setPrivateDoc(object.getString("private"));
                        }
                        if (object.has("user")) {
                            SdkSession.getInstance().setUserDoc(object.getString("user"));
                        }
                        if (object.has("collect")) {
                            SdkSession.getInstance().setCollectDoc(object.getString("collect"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new AgreenmentDialog(context, new Runnable() {
                        @Override
                        public void run() {
                            goToMain();
                        }
                    }).showDialog();
                }

                @Override
                public void failed(int code, String error) {
                    // On failure the dialog is shown anyway, with whatever document texts
                    // SdkSession already holds.
                    new AgreenmentDialog(context, new Runnable() {
                        @Override
                        public void run() {
                            goToMain();
                        }
                    }).showDialog();
                }
            });
        } else {
            goToMain();
        }
    }

    public void goToMain() {
        String packName = getPackageName();
        try {
            // The SDK gets the Application before the game activity starts. Because this call is
            // inside the try block, an exception here means nothing is launched.
            FjdSdk.onApplicationCreate(getApplication());
            PackageManager pm = getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packName, PackageManager.GET_META_DATA);
            // A missing meta-data bundle, a missing key or an unknown class name all throw here or
            // on the next line. The catch below only logs the error, so this activity stays open.
            String acname = info.metaData.getString("game_activity");
            Intent intent = new Intent(FjdPrivateActivity.this, Class.forName(acname));
            startActivity(intent);
            // Finishing removes this screen, so Back from the game does not come back to it.
            finish();
        } catch (Exception e) {
            LogUtil.errorLog("sdkSession", "loadDataFromResource:" + e.getMessage() + "," + e.toString());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
