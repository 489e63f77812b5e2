/*
 * Shows LogoutDialog for a logged-in user and checks its two buttons. Close only dismisses the
 * dialog and leaves the server session alive. Confirm logs the user out on the server and reports
 * success to the listener. setUp clears SdkSession before each test, and the listener writes its
 * outcome into a one-element array that the wait polls.
 */
package com.mellevia.sdk.moduel.logout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.ViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutDialogTest {

    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = TestEnv.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkSession.clear();
    }

    private String login() {
        // The second element of TestEnv.login's array is used as the uid the server tracks for the
        // session.
        return TestEnv.login(activity)[1];
    }

    private Dialog show(IRequestListener<String> listener) {
        new LogoutDialog(activity, listener).showDialog();
        // The dialog just shown is the latest one, so it is returned for clicking.
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(ViewUtil.getIdRs(activity, id)).performClick();
    }

    @Test
    public void closeKeepsTheUserAndExitLogsOutOnTheServer() {
        String uid = login();
        final String[] result = new String[1];
        IRequestListener<String> listener = new IRequestListener<String>() {
            @Override
            public void success(String data) {
                result[0] = "success";
            }

            @Override
            public void failed(int code, String msg) {
                result[0] = "failed: " + msg;
            }
        };

        Dialog dialog = show(listener);
        click(dialog, "fjd_dialog_login_close");
        assertFalse(dialog.isShowing());
        // After close, the server still holds the session.
        assertTrue(server.isLoggedIn(uid));

        // A new dialog is needed because close dismissed the first one.
        dialog = show(listener);
        click(dialog, "fjd_dialog_phonelogin_ok");
        // Logout answers asynchronously, and the listener sets result once the server replies.
        TestEnv.idleUntil(() -> result[0] != null);
        assertTrue(result[0], "success".equals(result[0]));
        assertFalse(server.isLoggedIn(uid));
        assertFalse(dialog.isShowing());
    }
}
