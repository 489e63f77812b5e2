/*
 * Registers an account and logs in with it through TestEnv.post, which builds and sends requests
 * with the SDK's own Params and HttpClient. setUp initialises SdkSession before any request,
 * because the requests are signed from it. A wrong password must come back as a refusal carrying
 * the server's message.
 */
package com.mellevia.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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

    @Test
    public void registeredAccountComesBackOnlyWithItsPassword() {
        // nanoTime modulo one million gives a name such as reg482913, so repeated runs against the
        // same server are unlikely to reuse a registered name.
        String name = "reg" + System.nanoTime() % 1_000_000;
        Map<String, String> registered = TestEnv.post("hand/reg", "account_hand", name, "passwd", "secret12");
        assertNotNull(registered.get("uid"));

        // ly/login takes the password in the session field.
        Map<String, String> login = TestEnv.post("ly/login", "userId", name, "session", "secret12");
        assertEquals(registered.get("uid"), login.get("uid"));
        assertEquals(name, login.get("username"));

        try {
            TestEnv.post("ly/login", "userId", name, "session", "wrong");
            fail("a wrong password was accepted");
        } catch (AssertionError refused) {
            // TestEnv.post reports a refusal as the url, a colon and the server's text, and the
            // regex requires that text to be non-empty. fail's own AssertionError is caught here
            // too, but its message lacks "ly/login: ", so the match still fails the test.
            assertTrue(refused.getMessage(), refused.getMessage().matches(".*ly/login: .+"));
        }
    }
}
