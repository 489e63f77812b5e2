/*
 * Exercises login, back-button exit and account switching the way a game calls them. Each result
 * is checked against what SdkServer records: the uid for a name, logged-in state and the current
 * token. Every test starts from a fresh activity and an empty SdkSession. tearDown drops the
 * switch-account listener so it cannot fire in a later test. A second device is made by clearing
 * the platform side's shared preferences between logins.
 */
package com.mellevia.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.local.UserDatabase;
import com.mellevia.sdk.moduel.game.GameRequestApi;
import com.mellevia.sdk.moduel.login.LoginRequestApi;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.SdkServer;

/**
 * Platform login, exit and switch account through FjdSdk's public calls, against the server
 * stand-in and the platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FjdSdkAccountTest {

    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = TestEnv.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the session singleton keeps one test's logged-in user and token out of the next
        // test.
        SdkSession.clear();
    }

    @After
    public void tearDown() {
        FjdSdk.setSwichAccountListener(null);
    }

    private String[] login() {
        return TestEnv.login(activity);
    }

    /** The platform stand-in keeps its account per device: forgetting it makes another device. */
    private void useAnotherDevice() {
        // commit() rather than apply() so the preferences are already empty when the next login
        // reads them.
        activity.getSharedPreferences("gamecenter_standin", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** The login token the server holds for the session's user, as kid/check answers it. */
    private String serverToken() {
        // A refusal is stored as a "failed: ..." string, so the wait ends and the comparing
        // assertion shows the server's message.
        final String[] token = new String[1];
        GameRequestApi.tokenRefresh(new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                token[0] = data.get("token");
            }

            @Override
            public void failed(int errCode, String errMsg) {
                token[0] = "failed: " + errMsg;
            }
        });
        TestEnv.idleUntil(() -> token[0] != null);
        return token[0];
    }

    @Test
    public void loginOnTwoDevicesGivesEachAccountItsServerToken() {
        String[] first = login();
        // The game's callback gives the name and id. The server's own record must map that name to
        // the same uid, and the token must equal what kid/check returns for the session's user.
        assertEquals(first[1], server.uidOf(first[0]));
        assertTrue(server.isLoggedIn(first[1]));
        assertEquals(serverToken(), first[2]);
        // the saved account keeps the server's auto-login token, which logs it in again
        final String[] auto = new String[1];
        // autoToken is read from the locally saved account, so a successful loginAuto shows that
        // login stored the token the server issued for automatic login.
        LoginRequestApi.loginAuto(first[0], UserDatabase.getUser(activity, first[0]).autoToken,
                new IRequestListener<String>() {
                    @Override
                    public void success(String data) {
                        auto[0] = "ok";
                    }

                    @Override
                    public void failed(int code, String error) {
                        auto[0] = error;
                    }
                });
        TestEnv.idleUntil(() -> auto[0] != null);
        assertEquals("ok", auto[0]);

        useAnotherDevice();
        // With the platform account gone, the second login yields a different user, so both its id
        // and its token must differ from the first.
        String[] second = login();
        assertNotEquals(first[1], second[1]);
        assertEquals(second[1], server.uidOf(second[0]));
        assertEquals(serverToken(), second[2]);
        assertNotEquals(first[2], second[2]);
    }

    @Test
    public void savedAccountsStayOutOfSharedStorage() {
        // an older target level with the storage permission once put them on shared storage
        activity.getApplicationInfo().targetSdkVersion = 26;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] user = login();
        assertNotNull(UserDatabase.getUser(activity, user[0]));
        assertTrue(UserDatabase.hasDbFile(activity));
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".com.cwsdk.db").exists());
    }

    @Test
    public void failedServerLoginReachesTheGame() {
        final String[] got = new String[1];
        // A wrong app key makes the server reject the request's signature. The finally block
        // restores the default key, so later tests sign correctly even if the wait times out.
        server.setAppKey("not-the-app-key");
        try {
            FjdSdk.login(activity, new LoginCallBack() {
                @Override
                public void success(String userName, String userId, String token) {
                    got[0] = "success";
                }

                @Override
                public void failed(String error) {
                    got[0] = "failed:" + error;
                }

                @Override
                public void exit() {
                    got[0] = "exit";
                }
            }, false);
            TestEnv.idleUntil(() -> got[0] != null);
        } finally {
            server.setAppKey(SdkServer.DEFAULT_APP_KEY);
        }
        // The game's failed callback receives the server's signature-error text unchanged, and the
        // session is left with no user id and no token.
        assertEquals("failed:签名错误(authkey)", got[0]);
        assertNull(SdkSession.getInstance().getCurrentUserId());
        assertNull(SdkSession.getInstance().getToken());
    }

    @Test
    public void backActionExitsTheGameAndClearsTheSession() {
        login();
        final boolean[] exited = new boolean[1];
        // The lambda is the game's exit action; the session is checked only after it has run.
        FjdSdk.handleBackAction(activity, () -> exited[0] = true);
        TestEnv.idleUntil(() -> exited[0]);
        assertNull(SdkSession.getInstance().getCurrentUserId());
    }

    @Test
    public void switchAccountLogsOutReloadsAndLetsAnotherAccountIn() {
        String[] first = login();
        final boolean[] finished = new boolean[1];
        FjdSdk.setSwichAccountListener(() -> finished[0] = true);
        FjdSdk.switchAccount(activity);
        // Both conditions are waited on because the test needs the listener call and the
        // server-side logout, and either may come first.
        TestEnv.idleUntil(() -> finished[0] && !server.isLoggedIn(first[1]));
        assertNull(SdkSession.getInstance().getCurrentUserId());
        // After the switch the session has been reloaded: the app key is set again and the html
        // bundle is on disk, while no user is logged in.
        assertEquals(SdkServer.DEFAULT_APP_KEY, SdkSession.getInstance().getAppKey());
        assertTrue(new File(SdkSession.getInstance().getHtmlDir(), "Kefu.html").length() > 0);

        useAnotherDevice();
        String[] second = login();
        assertNotEquals(first[1], second[1]);
        assertTrue(server.isLoggedIn(second[1]));
        // Logging in the second account does not bring back the first account's server login.
        assertFalse(server.isLoggedIn(first[1]));
    }
}
