package com.mellevia.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.local.SdkSession;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests built by the SDK's own Params and HttpClient, signed with the manifest's app key,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientServerTest {

    @Before
    public void setUp() {
        TestEnv.server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkSession.init(activity, FjdSdk.PORTRAIT);
    }

    private Object post(String path, String... keyValues) {
        Params params = new Params();
        params.setPassportUrl(path);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.setKV(keyValues[i], keyValues[i + 1]);
        }
        final Object[] answer = new Object[1];
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                answer[0] = data;
            }

            @Override
            public void failed(int code, String error) {
                answer[0] = error;
            }
        });
        TestEnv.idleUntil(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void registeredAccountComesBackOnlyWithItsPassword() {
        String name = "reg" + System.nanoTime() % 1_000_000;
        Map<?, ?> registered = (Map<?, ?>) post("hand/reg", "account_hand", name, "passwd", "secret12");
        assertNotNull(registered.get("uid"));

        Map<?, ?> login = (Map<?, ?>) post("ly/login", "userId", name, "session", "secret12");
        assertEquals(registered.get("uid"), login.get("uid"));
        assertEquals(name, login.get("username"));

        Object refused = post("ly/login", "userId", name, "session", "wrong");
        assertTrue(refused instanceof String && !((String) refused).isEmpty());
    }
}
