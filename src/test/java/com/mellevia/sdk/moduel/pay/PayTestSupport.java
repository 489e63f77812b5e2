/*
 * Shared set-up for the pay tests. It resets SdkSession onto a new Robolectric activity and signs
 * it in with the fields of the server's auto/login answer. It also builds GameMoneyInfo orders,
 * and it fills models that only expose getters by writing their private fields through reflection.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.local.SdkSession;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;

/** Set-up shared by the pay tests: a fresh session signed in to the stand-in as a guest account. */
public final class PayTestSupport {

    private PayTestSupport() {
    }

    /** A new activity, the session reset onto it and signed in through the stand-in's auto/login. */
    public static Activity signedInActivity() {
        // Clearing first drops any session left by an earlier test, so init builds a fresh session
        // bound to this activity.
        SdkSession.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkSession.init(activity, FjdSdk.PORTRAIT);
        // The uid, username and token from the login answer are copied into the session, where
        // later requests read the signed-in user.
        Map<String, String> answer = TestEnv.post("auto/login");
        SdkSession.getInstance().setUserId(answer.get("uid"));
        SdkSession.getInstance().setUserName(answer.get("username"));
        SdkSession.getInstance().setToken(answer.get("token"));
        return activity;
    }

    public static GameMoneyInfo money(float fen) {
        GameMoneyInfo info = new GameMoneyInfo();
        info.productName = "钻石";
        info.money = fen;
        // nanoTime gives each call a distinct game order number.
        info.gameOrderNo = "cp" + System.nanoTime();
        return info;
    }

    /** Fills a model's private fields (the models have getters only): name, value, name, value... */
    public static <T> T model(Class<T> type, Object... fields) {
        try {
            T model = type.getDeclaredConstructor().newInstance();
            // Entries are read in name/value pairs. An odd-length array throws
            // ArrayIndexOutOfBoundsException on the last name. Only fields declared on type itself
            // are found, and a missing name is rethrown as IllegalStateException.
            for (int i = 0; i < fields.length; i += 2) {
                Field f = type.getDeclaredField((String) fields[i]);
                f.setAccessible(true);
                f.set(model, fields[i + 1]);
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
