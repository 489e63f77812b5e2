// A small stand-in for the game-center platform library (sign-in, exit, payment), written from this
// SDK's calls, not the library's code.
// Sign-in answers success with this device's account id and a fresh session; exit answers exit;
// the session is "nonce:signature", the signature a name-based (MD5) UUID of the account id, the nonce
// and SESSION_KEY, which the server stand-in checks as a real server checks a session with the platform;
// payment answers PAY_FAILURE (unpaid) unless a test has called setPayResultForTest.
// Every answer is posted to the main thread.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MiCommplatform {
    private static final String PREFS = "gamecenter_standin";
    private static final String KEY_DEVICE = "device_uuid";
    /** The key this stand-in signs its sessions with; the server stand-in checks them with it. */
    public static final String SESSION_KEY = "gamecenter-standin-session";

    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private static volatile int payResult = MiErrorCode.MI_XIAOMI_GAMECENTER_ERROR_PAY_FAILURE;

    private final Handler main = new Handler(Looper.getMainLooper());

    private MiCommplatform() {
    }

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    /** Test-only: the code every later payment answers (e.g. MI_XIAOMI_GAMECENTER_SUCCESS). */
    public static void setPayResultForTest(int code) {
        payResult = code;
    }

    /** The user has agreed to the platform's terms; this stand-in needs nothing from it. */
    public void onUserAgreed(Context context) {
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        String uid = deviceUid(activity);
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String signature = UUID.nameUUIDFromBytes((uid + ":" + nonce + ":" + SESSION_KEY).getBytes(StandardCharsets.UTF_8)).toString();
        final MiAccountInfo account = new MiAccountInfo(uid, nonce + ":" + signature);
        main.post(() -> listener.finishLoginProcess(MiErrorCode.MI_XIAOMI_PASSPORT_LOGIN_SUCCESS, account));
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        main.post(() -> listener.onExit(MiErrorCode.MI_XIAOMI_EXIT));
    }

    public void miUniPay(Activity activity, MiBuyInfo info, final OnPayProcessListener listener) {
        final int code = payResult;
        main.post(() -> listener.finishPayProcess(code));
    }

    /** A numeric account id made once per device from a UUID kept in SharedPreferences. */
    private static synchronized String deviceUid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String device = prefs.getString(KEY_DEVICE, null);
        if (device == null) {
            device = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE, device).commit();
        }
        long bits = UUID.fromString(device).getMostSignificantBits() & Long.MAX_VALUE;
        return String.valueOf(1000000000L + bits % 9000000000L);
    }
}
