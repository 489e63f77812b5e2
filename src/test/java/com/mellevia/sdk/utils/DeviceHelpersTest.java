/*
 * Exercises the device helpers as other SDK classes use them. It covers emulator detection and the
 * is_real_machine field it sets in Params, the signed request data from HttpClient.getWebData
 * checked against SdkServer.sign, the CryptoUtil digests, OaidHelper's single callback, and the
 * APK version and install helpers. setUp pins the ABI lists and system properties to an ARM phone,
 * so every test starts from a non-emulator device whatever machine runs it.
 */
package com.mellevia.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import standin.server.SdkServer;

/** The device helpers, as Params, HttpClient and the launcher use them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    private Activity activity;

    @Before
    public void setUp() {
        TestEnv.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkSession.init(activity, FjdSdk.PORTRAIT);
        armPhone();
    }

    /** No x86 ABI and no native bridge anywhere, whatever the host. */
    private static void armPhone() {
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        ShadowSystemProperties.override("ro.product.cpu.abilist", "arm64-v8a,armeabi-v7a");
        ShadowSystemProperties.override("ro.product.cpu.abilist32", "armeabi-v7a");
        ShadowSystemProperties.override("ro.product.cpu.abilist64", "arm64-v8a");
        ShadowSystemProperties.override("ro.dalvik.vm.native.bridge", "0");
        ShadowSystemProperties.override("ro.dalvik.vm.isa.arm", "");
    }

    private static boolean emulator() {
        // Asserting that both checkers agree means every case below tests the two together.
        boolean seen = AndroidEmulatorChecker.isAndroidEmulator();
        assertEquals(seen, EmulatorPropertyChecker.isAndroidEmulator());
        return seen;
    }

    @Test
    public void signedDeviceRequestIsAcceptedByTheServer() {
        Params params = new Params();
        // With the ARM properties the device counts as real, so Params sends "1".
        assertEquals("1", params.getData().get("is_real_machine"));
        params.setPassportUrl("active/device");
        // The answer to the signed active/device request must carry a non-empty server_device_no.
        assertFalse(TestEnv.post(params).get("server_device_no").isEmpty());
    }

    @Test
    public void eachEmulatorSignMarksTheDeviceAndParamsSendsIt() {
        assertFalse(emulator());

        // Each emulator sign is tried alone. armPhone restores the baseline before the next sign,
        // so a true result cannot come from a leftover override.
        ShadowSystemProperties.override("ro.dalvik.vm.native.bridge", "libnb.so");
        assertTrue(emulator());
        armPhone();
        ShadowSystemProperties.override("ro.dalvik.vm.isa.arm", "x86");
        assertTrue(emulator());
        armPhone();
        // x86_64 listed with arm64-v8a is not flagged, but x86 with armeabi-v7a is.
        ShadowBuild.setSupportedAbis(new String[]{"x86_64", "arm64-v8a"});
        assertFalse(emulator());
        ShadowBuild.setSupportedAbis(new String[]{"x86", "armeabi-v7a"});
        assertTrue(emulator());
        armPhone();
        // This override is not reset, so the new Params below sees an emulator and sends "0".
        ShadowSystemProperties.override("ro.product.cpu.abilist64", "x86_64,x86");
        assertTrue(emulator());
        assertEquals("0", new Params().getData().get("is_real_machine"));
    }

    @Test
    public void webDataCarriesTheFieldsWithTheServersSignatureOnOneLine() throws Exception {
        Params params = new Params();
        params.setKV("role_id", "r-1");
        String data = HttpClient.getWebData(params);
        // The encoded data must hold no line breaks, which Base64.DEFAULT encoding would insert.
        // Decoding with DEFAULT still accepts data without them.
        assertFalse(data.contains("\n"));
        JSONObject json = new JSONObject(new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8));
        // sn is removed before re-signing, so the signature is checked over every other field,
        // role_id included, with the default app key.
        String sn = (String) json.remove("sn");
        assertEquals("r-1", json.getString("role_id"));
        assertEquals(SdkServer.sign(json, SdkServer.DEFAULT_APP_KEY), sn);
    }

    @Test
    public void md5IsLowerHexWithLeadingZerosAndFileMd5Upper() throws Exception {
        // md5 keeps leading zeros: this digest starts with 0c, which a number-to-hex conversion
        // would shorten.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", CryptoUtil.md5("a"));
        File file = new File(activity.getCacheDir(), "a.txt");
        Files.write(file.toPath(), "a".getBytes(StandardCharsets.UTF_8));
        // md5File gives the same digest in upper case. For a missing file it returns null rather
        // than throwing.
        assertEquals("0CC175B9C0F1B6A831C399E269772661", CryptoUtil.md5File(file.getPath()));
        assertNull(CryptoUtil.md5File(new File(activity.getCacheDir(), "none").getPath()));
    }

    @Test
    public void oaidHelperReportsTheMsaAnswerOnce() throws Exception {
        final List<String> results = new ArrayList<>();
        new OaidHelper(new OaidHelper.OaidCallback() {
            @Override
            public void onResult(String oaid) {
                synchronized (results) {
                    results.add(oaid);
                }
            }
        }).requestOaid(activity);
        // The stand-in answers at once; the one-second watchdog must then stay quiet.
        Thread.sleep(1300);
        synchronized (results) {
            assertEquals(1, results.size());
            assertEquals("", results.get(0));
        }
    }

    @Test
    public void apkHelpersReadTheArchiveVersionAndStartItsInstall() throws Exception {
        Properties config = new Properties();
        // The APK path comes from the Robolectric test config, and that archive's version code is
        // 5. A path that does not exist yields 0.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        String apk = config.getProperty("android_resource_apk");
        assertEquals(5, ApkUtil.getVersionCode(activity, apk));
        assertEquals(5, ApkFileHelper.getVersionCode(activity, apk));
        assertEquals(0, ApkUtil.getVersionCode(activity, apk + ".none"));

        // A downloaded package goes to the installer as a readable content URI, never a file URI.
        File download = new File(activity.getCacheDir(), "update.apk");
        Files.copy(new File(apk).toPath(), download.toPath());
        ApkUtil.installApk(activity, download.getPath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The installer gets a content URI that the resolver can actually open. It also gets the
        // package-archive type, the new-task flag and read permission on the URI.
        assertEquals("content", intent.getData().getScheme());
        assertNotNull(activity.getContentResolver().openInputStream(intent.getData()));
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ApkFileHelper.installApk(activity, download.getPath());
        // Both install helpers hand the installer the same URI for the same file.
        assertEquals(intent.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
