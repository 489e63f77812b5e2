package com.mellevia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.server.SdkServer;

/**
 * What the tests share: the server stand-in, started before any SDK class reads its address, and
 * a bounded wait that runs the main looper until a background request's callback has run.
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
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the SDK");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
