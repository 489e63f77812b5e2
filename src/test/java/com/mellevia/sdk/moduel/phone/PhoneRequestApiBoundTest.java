/*
 * Binds a new mobile number to a signed-in account through PhoneRequestApi.boundPhone. It uses the
 * code the server generated for a type 2 SMS sent to that number, then confirms that the account's
 * login answer carries the number.
 */
package com.mellevia.sdk.moduel.phone;

import static com.mellevia.sdk.moduel.account.SignedIn.answer;
import static com.mellevia.sdk.TestEnv.post;
import static org.junit.Assert.assertEquals;

import com.mellevia.sdk.moduel.account.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PhoneRequestApi.boundPhone: the code sent for binding (user/bindVerifyCode) binds its number. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRequestApiBoundTest {

    @Test
    public void theBindingCodeBindsItsNumber() {
        SignedIn user = new SignedIn();
        String mobile = SignedIn.newMobile();
        post("sms/send", "uid", user.uid, "mobile", mobile, "type", "2");
        // A wrong code is rejected with the failure message. The real code is then read from the
        // server's record for this number.
        assertEquals("failed:验证码错误", answer(l -> PhoneRequestApi.boundPhone("x", l)));
        String code = user.server.lastSmsCode(mobile);
        assertEquals("ok:null", answer(l -> PhoneRequestApi.boundPhone(code, l)));
        // Logging in with the account name and password oldpass1 returns the bound mobile, which
        // proves the binding was stored.
        assertEquals(mobile, post("ly/login", "userId", user.name, "session", "oldpass1").get("mobile"));
    }
}
