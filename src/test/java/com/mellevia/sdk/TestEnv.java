/*
 * Lets Robolectric tests drive the SDK's asynchronous calls as if they were synchronous. Each
 * helper starts a request or login whose listener stores its answer in a one-slot array. idleUntil
 * then drains the main looper until that slot is filled. Server refusals become an AssertionError
 * carrying the server's text, so a test stops with that message rather than a null map.
 */
package com.mellevia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;

import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.SdkServer;

/**
 * What the tests share: the server stand-in, started before any SDK class reads its address, a
 * bounded wait that runs the main looper until a background request's callback has run, and
 * requests and logins made the way the SDK makes them.
 */
public final class TestEnv {

    private TestEnv() {
    }

    /** Call first in each test's set-up, before the SDK's classes are loaded. */
    public static SdkServer server() {
        return SdkServer.get();
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time rather than a loop count, because the request runs in
        // the background and its timing is not tied to the looper.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the SDK");
            }
            // Each pass runs the work posted to the main thread, so a posted callback can fill the
            // result. The 10 ms sleep gives the background request time without spinning.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the thread's interrupt status set and stops waiting at once.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // One more drain after the condition holds, so work the callback posted after setting the
        // result has run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A passport request as the SDK builds one; a refusal fails with the server's message. */
    public static Map<String, String> post(String path, String... keyValues) {
        Params params = new Params();
        params.setPassportUrl(path);
        // Arguments are read two at a time as key then value. For example, post("ly/login",
        // "userId", name, "session", pw) sets userId=name and session=pw.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.setKV(keyValues[i], keyValues[i + 1]);
        }
        return post(params);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> post(Params params) {
        // Holds either the success map or an AssertionError. Null means no answer yet, which is
        // what the wait below polls.
        final Object[] answer = new Object[1];
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                answer[0] = data;
            }

            @Override
            public void failed(int code, String error) {
                // The error is stored rather than thrown, so the wait sees a non-null answer and
                // ends; it is rethrown on the test thread below.
                answer[0] = new AssertionError(params.getUrl() + ": " + error);
            }
        });
        idleUntil(() -> answer[0] != null);
        if (answer[0] instanceof AssertionError) {
            throw (AssertionError) answer[0];
        }
        return (Map<String, String>) answer[0];
    }

    /** Logs in through FjdSdk.login; the name, id and token the game's callback got. */
    public static String[] login(Activity activity) {
        // The wait checks only got[1], the user id. Failed and exit leave it null, so a login that
        // does not succeed ends in idleUntil's timeout.
        final String[] got = new String[3];
        FjdSdk.login(activity, new LoginCallBack() {
            @Override
            public void success(String userName, String userId, String token) {
                got[0] = userName;
                got[1] = userId;
                got[2] = token;
            }

            @Override
            public void failed(String error) {
            }

            @Override
            public void exit() {
            }
        }, false);
        idleUntil(() -> got[1] != null);
        return got;
    }
}
