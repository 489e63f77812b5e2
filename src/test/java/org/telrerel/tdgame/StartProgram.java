package org.telrerel.tdgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.web.CWRequestPermisionActivity;
import com.mellevia.sdk.moduel.web.FjdPrivateActivity;
import com.mellevia.sdk.utils.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.server.SdkServer;

/**
 * The start command (mvn test -Dtest=StartProgram): runs the program as a user would against the
 * server stand-in and leaves a screenshot of each screen under the start.out directory
 * (default target/start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    private final File out = new File(System.getProperty("start.out", "target/start"));

    @Test
    public void start() throws IOException {
        SdkServer server = TestEnv.server();
        step("server stand-in at " + server.baseUrl());

        Activity launcher = Robolectric.buildActivity(FjdPrivateActivity.class).setup().get();
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog agreement = ShadowDialog.getLatestDialog();
        step("FjdPrivateActivity shows the agreement dialog");
        shot(launcher.getWindow().getDecorView(), agreement.getWindow().getDecorView(), "1-agreement.png");

        agreement.findViewById(ViewUtil.getIdRs(launcher, "ch_dialog_bound_btn_ok")).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        step("tapped accept: agreement stored " + DataStorage.readIsAgreeStartApp(launcher) + ", starting "
                + next.getComponent().getClassName());

        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        shot(game.getWindow().getDecorView(), null, "2-game-starting.png");
        Intent ask = shadowOf(game).getNextStartedActivity();
        assertEquals(CWRequestPermisionActivity.class.getName(), ask.getComponent().getClassName());
        step("first start: the SDK asks for permissions");

        CWRequestPermisionActivity permission = Robolectric.buildActivity(CWRequestPermisionActivity.class, ask).setup().get();
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        permission.onRequestPermissionsResult(shadowOf(permission).getLastRequestedPermission().requestCode, asked, granted);
        step("permissions granted, init resumes (reInit)");

        TestEnv.idleUntil(game::isInitDone);
        String deviceNo = DataStorage.getServerDeviceNo(game);
        String qq = SdkSession.getInstance().getQq();
        String gzh = SdkSession.getInstance().getGzh();
        step("the game's action ran: device number " + deviceNo + ", kefu QQ " + qq + ", gzh " + gzh
                + ", html at " + SdkSession.getInstance().getHtmlDir());
        assertFalse(deviceNo.isEmpty());
        assertFalse(qq.isEmpty());
        assertFalse(gzh.isEmpty());
        shot(game.getWindow().getDecorView(), null, "3-game-ready.png");
        step("screenshots in " + out.getAbsolutePath());
    }

    private static void step(String text) {
        System.out.println("[start] " + text);
    }

    /** Draws the screen, and a dialog dimmed over it and centred, into a PNG. */
    private void shot(View screen, View dialog, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            canvas.drawColor(0x99000000);
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        out.mkdirs();
        File file = new File(out, name);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        step("screenshot " + file.getPath());
    }
}
