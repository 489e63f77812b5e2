/*
 * Drives FjdSdk's init paths, with runs counting each call of the game's action so every test can
 * wait for an exact count. The cases covered are: init without the agreement dialog; init that
 * waits for the dialog's OK button; a first start that goes through CWRequestPermisionActivity and
 * inits again after the grant; and onApplicationCreate, which rebuilds the session only once
 * agreement is saved.
 */
package com.mellevia.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.web.CWRequestPermisionActivity;
import com.mellevia.sdk.utils.FileUtil;
import com.mellevia.sdk.utils.ViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.SdkServer;

/** SDK init: FjdSdk.init / reInit / onApplicationCreate -> InitMgr -> the game's action. */
@RunWith(RobolectricTestRunner.class)
public class FjdSdkInitTest {

    /**
     * Granting both lets init skip the permission activity; the first-start test withholds them to
     * reach it.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    private SdkServer server;
    private Application app;
    private Activity activity;
    /**
     * JUnit creates a new test instance per test, so each test's count starts at zero.
     */
    private final AtomicInteger runs = new AtomicInteger();

    @Before
    public void setUp() {
        server = TestEnv.server();
        SdkSession.clear();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initWithoutPopLoadsEverythingAndRunsAction() {
        server.setKefu("123456789", "gzh_init_test");
        shadowOf(app).grantPermissions(PERMISSIONS);

        // The false argument skips the agreement dialog. That is why agreement is already saved
        // and no dialog exists right after the call, before any idling.
        FjdSdk.init(activity, false, FjdSdk.PORTRAIT, runs::incrementAndGet);
        assertTrue(DataStorage.readIsAgreeStartApp(activity));
        assertNull(ShadowDialog.getLatestDialog());
        TestEnv.idleUntil(() -> runs.get() == 1);

        SdkSession session = SdkSession.getInstance();
        // These checks cover each piece init loads: settings, the device number persisted per app
        // id, the server-issued device number, the contact values set on the server above, and the
        // unpacked html bundle.
        assertEquals("1", DataStorage.getChannel(activity));
        assertEquals(SdkServer.DEFAULT_APP_ID, session.getAppId());
        assertEquals(SdkServer.DEFAULT_APP_KEY, session.getAppKey());
        assertEquals("empty", session.getThirdOaid());
        assertEquals(session.getDeviceNo(), FileUtil.readDeviceFile(activity, SdkServer.DEFAULT_APP_ID));
        assertTrue(DataStorage.getServerDeviceNo(activity).startsWith("D"));
        assertEquals("123456789", session.getQq());
        assertEquals("gzh_init_test", session.getGzh());
        assertTrue(new File(session.getHtmlDir(), "Notice.html").length() > 0);
        assertFalse(DataStorage.readIsFirstStartApp(activity));
    }

    @Test
    public void initWithPopWaitsForAgreement() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // This overload shows the agreement dialog, so the action does not run and agreement is
        // not saved until OK is clicked.
        FjdSdk.init(activity, FjdSdk.LANDSCAPE, runs::incrementAndGet);
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(DataStorage.readIsAgreeStartApp(activity));

        // Clicking OK saves agreement and lets init continue with the LANDSCAPE orientation passed
        // above.
        dialog.findViewById(ViewUtil.getIdRs(activity, "ch_dialog_bound_btn_ok")).performClick();
        TestEnv.idleUntil(() -> runs.get() == 1);
        assertTrue(DataStorage.readIsAgreeStartApp(activity));
        assertEquals(FjdSdk.LANDSCAPE, SdkSession.getInstance().getOrientation());
    }

    @Test
    public void firstStartWithoutPermissionsAsksThenReInits() {
        // Agreement is saved beforehand so init goes straight to the permission check. With
        // nothing granted, init starts the permission activity instead of running the action.
        DataStorage.saveIsAgreeStartApp(activity);
        FjdSdk.init(activity, FjdSdk.PORTRAIT, runs::incrementAndGet);
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(CWRequestPermisionActivity.class.getName(), ask.getComponent().getClassName());

        CWRequestPermisionActivity permission = Robolectric.buildActivity(CWRequestPermisionActivity.class, ask).setup().get();
        assertNotNull(shadowOf(permission).getLastRequestedPermission());
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The result is delivered by hand, using the request code the activity used, because
        // Robolectric records permission requests but does not answer them. The activity then
        // finishes, and init runs the action.
        permission.onRequestPermissionsResult(shadowOf(permission).getLastRequestedPermission().requestCode,
                PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(permission.isFinishing());
        TestEnv.idleUntil(() -> runs.get() == 1);
        String deviceNo = SdkSession.getInstance().getDeviceNo();

        // a later launch no longer asks, even without the permissions, and keeps its device number
        shadowOf(app).denyPermissions(PERMISSIONS);
        shadowOf(activity).clearNextStartedActivities();
        FjdSdk.init(activity, FjdSdk.PORTRAIT, runs::incrementAndGet);
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestEnv.idleUntil(() -> runs.get() == 2);
        // The device number from the first init is kept, not created again, even though the
        // permissions are now denied.
        assertEquals(deviceNo, SdkSession.getInstance().getDeviceNo());
    }

    @Test
    public void onApplicationCreateWaitsForAgreement() {
        // The session is built before the call so the test can tell, by identity, whether
        // onApplicationCreate replaced it.
        SdkSession.init(activity);
        SdkSession before = SdkSession.getInstance();
        FjdSdk.onApplicationCreate(app);
        // Without saved agreement the call leaves the session alone; after agreement is saved, the
        // same call builds a new instance.
        assertTrue(before == SdkSession.getInstance());

        DataStorage.saveIsAgreeStartApp(app);
        FjdSdk.onApplicationCreate(app);
        assertFalse(before == SdkSession.getInstance());
    }
}
