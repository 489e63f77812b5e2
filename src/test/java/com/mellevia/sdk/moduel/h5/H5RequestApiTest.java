/*
 * Drives H5RequestApi's password-recovery calls, and the JavaScript bridges on the password page,
 * against an account that a fresh SignedIn creates in setUp for each test. Calls that take a
 * listener are wrapped in answer, and their results are compared as "outcome:message" strings such
 * as "ok:null". Calls that report only by toast are followed by awaitToast. Every successful reset
 * is proven by a later ly/login with the new password, which must return the account's uid.
 */
package com.mellevia.sdk.moduel.h5;

import static com.mellevia.sdk.moduel.account.SignedIn.answer;
import static com.mellevia.sdk.moduel.account.SignedIn.awaitToast;
import static com.mellevia.sdk.moduel.account.SignedIn.masked;
import static com.mellevia.sdk.TestEnv.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.mellevia.sdk.moduel.account.ForgetPwdDialog;
import com.mellevia.sdk.moduel.account.SignedIn;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ViewUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The password page's calls (H5RequestApi) and the bridges ProxyWebActivity registers on it. */
@RunWith(RobolectricTestRunner.class)
public class H5RequestApiTest {

    /**
     * Recreated before every test, so no test sees another test's account, answer or password.
     */
    private SignedIn user;

    @Before
    public void setUp() {
        user = new SignedIn();
    }

    @Test
    public void gatewayThenSecurityQuestionSetsANewPassword() throws Exception {
        String mobile = user.bindMobile();
        user.server.setSecurityAnswer(user.name, "blue");
        String gateway = answer(l -> H5RequestApi.fetchGateway(user.name, l));
        // The first three characters of the answer are dropped before it is parsed as JSON. The
        // data object holds the masked mobile, and has_question as the string "1" rather than a
        // number.
        JSONObject data = new JSONObject(gateway.substring(3)).getJSONObject("data");
        assertEquals(masked(mobile), data.getString("mobile"));
        assertEquals("1", data.getString("has_question"));

        // Only the answer set on the server ("blue") passes, and the wrong one fails with the
        // server's message. The ly/login below checks that the password changed with the right
        // answer.
        assertEquals("failed:密保答案错误", answer(l -> H5RequestApi.verifyQuestion(user.name, "red", "newpass2", l)));
        assertEquals("ok:null", answer(l -> H5RequestApi.verifyQuestion(user.name, "blue", "newpass2", l)));
        assertEquals(user.uid, post("ly/login", "userId", user.name, "session", "newpass2").get("uid"));
    }

    @Test
    public void emailCodeSetsANewPassword() {
        // sendEmail takes no listener, so its outcome is read from the toast, failure first for
        // the malformed address.
        H5RequestApi.sendEmail(user.name, "not-an-address");
        awaitToast("邮件发送失败:邮箱格式错误");
        String email = user.name + "@example.com";
        H5RequestApi.sendEmail(user.name, email);
        awaitToast("邮件发送成功");

        assertEquals("failed:验证码错误", answer(l -> H5RequestApi.verify(user.name, "x", "newpass3", l)));
        // The code is read from the server's record kept under the email address, then used once
        // with the new password.
        String code = user.server.lastSmsCode(email);
        assertEquals("ok:null", answer(l -> H5RequestApi.verify(user.name, code, "newpass3", l)));
        assertEquals(user.uid, post("ly/login", "userId", user.name, "session", "newpass3").get("uid"));
    }

    @Test
    public void passwordPageFromForgetPwdGetsTheBridges() {
        new ForgetPwdDialog(user.activity, () -> { }).showDialog();
        SignedIn.pastClickGuard();
        user.click("ch_dialog_btn_kf");
        // Building the page from the very intent the dialog started keeps its URL and extras.
        // setup() takes it to resumed, so its bridges are registered on the WebView.
        ProxyWebActivity page = Robolectric.buildActivity(ProxyWebActivity.class,
                shadowOf(user.activity).getNextStartedActivity()).setup().get();
        ShadowWebView webView = shadowOf((WebView) page.findViewById(ViewUtil.getIdRs(page, "fjd_web_view")));

        GetPwsList storage = (GetPwsList) webView.getJavascriptInterface("GetPwsList");
        // H5Storage is cleared through a static call, so the store starts empty whatever earlier
        // tests wrote into it.
        H5Storage.clear();
        storage.setStorage("{\"account\":\"" + user.name + "\",\"list\":[\"a\",\"b\"]}");
        // Text that is not JSON leaves the stored values untouched, as the asserts below show. A
        // JSON array value comes back as its JSON text, and an unknown key comes back as null.
        storage.setStorage("not json");
        assertEquals(user.name, storage.getStorage("account"));
        assertEquals("[\"a\",\"b\"]", storage.getStorage("list"));
        assertNull(storage.getStorage("missing"));

        user.server.setSecurityAnswer(user.name, "blue");
        PasswordResetH5 reset = (PasswordResetH5) webView.getJavascriptInterface("PasswordResetH5");
        reset.verifyQuestion("{\"username\":\"" + user.name + "\",\"question_answer\":\"blue\",\"passwd\":\"newpass4\"}");
        awaitToast("密码重置成功");
        // A successful reset toasts and then finishes the hosting page.
        assertTrue(page.isFinishing());
        assertEquals(user.uid, post("ly/login", "userId", user.name, "session", "newpass4").get("uid"));
    }
}
