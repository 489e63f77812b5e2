/*
 * Starts the SDK in portrait as the activity is created and shows a TextView that the SDK's
 * completion callback rewrites with the server device number and the session's getQq and getGzh
 * values. The initDone flag is set in that same callback, so a caller can tell whether init has
 * finished.
 */
package org.telrerel.tdgame;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;

/**
 * The host game's activity (named by the game_activity meta-data): it initializes the SDK and
 * shows when the SDK's init has finished.
 */
public class GameActivity extends Activity {

    private TextView status;
    /**
     * Written only by the init callback; until the SDK has run it, isInitDone returns false.
     */
    private boolean initDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        status.setTextSize(18);
        status.setPadding(40, 80, 40, 40);
        status.setText("tdgame: SDK init ...");
        setContentView(status);
        FjdSdk.init(this, FjdSdk.PORTRAIT, new Runnable() {
            @Override
            public void run() {
                initDone = true;
                SdkSession session = SdkSession.getInstance();
                // The device number comes from DataStorage and the contact values from the
                // SdkSession singleton, both filled by init before this callback runs.
                status.setText("tdgame: SDK init done\ndevice: " + DataStorage.getServerDeviceNo(GameActivity.this)
                        + "\nQQ: " + session.getQq() + "\ngzh: " + session.getGzh());
            }
        });
    }

    public boolean isInitDone() {
        return initDone;
    }
}
