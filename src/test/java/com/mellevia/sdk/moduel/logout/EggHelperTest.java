/*
 * Checks that EggHelper.showMsg toasts one multi-line message. Each item sits after a newline: the
 * SDK version from the session, the game package, its version code, and the app id and key.
 */
package com.mellevia.sdk.moduel.logout;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.local.SdkSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The debug toast: SDK version, game package and version, and the app id and key from the
 * manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class EggHelperTest {

    @Test
    public void showMsgToastsTheVersionsAndAppIdentity() {
        // Only its setup matters here; the returned server is not kept.
        TestEnv.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The session is initialised first, because the expected text reads the SDK version from
        // that same session.
        SdkSession.init(activity, FjdSdk.PORTRAIT);

        EggHelper.showMsg(activity);
        String msg = ShadowToast.getTextOfLatestToast();
        assertTrue(msg, msg.startsWith("sdk版本(Juhe):" + SdkSession.getInstance().getSdkVersion()));
        assertTrue(msg, msg.contains("\n游戏包名:org.telrerel.tdgame"));
        assertTrue(msg, msg.contains("\n游戏版本Code:"));
        // AppId and AppKey must be on consecutive lines, in that order.
        assertTrue(msg, msg.contains("\nAppId:10001\nAppKey:fjdtestappkey0001"));
    }
}
