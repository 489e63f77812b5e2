/*
 * Walks the forgotten-password flow screen by screen through SignedIn's helpers. The phone screen
 * sends an SMS code. The code screen accepts any non-empty code. The new-password screen sends
 * that code with the new password for the server to check. setUp binds a phone and saves a local
 * account with an old password, so the test can see the saved password replaced. pastClickGuard is
 * called between successive clicks on the same screen.
 */
package com.mellevia.sdk.moduel.account;

import static com.mellevia.sdk.moduel.account.SignedIn.awaitToast;
import static com.mellevia.sdk.moduel.account.SignedIn.masked;
import static com.mellevia.sdk.moduel.account.SignedIn.pastClickGuard;
import static com.mellevia.sdk.TestEnv.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.mellevia.sdk.local.UserDatabase;
import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.utils.ViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ForgetPwdDialog (sms/send) -> FindPwdCodeDialog -> FindPwdDialog (h5/sms/resetpwd), saved password updated. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {

    private SignedIn user;
    private String mobile;

    @Before
    public void setUp() {
        user = new SignedIn();
        mobile = user.bindMobile();
        // The local account must exist before the reset so its passwd field can be seen changing
        // from oldpass1.
        LoginUserInfo saved = new LoginUserInfo();
        saved.userName = user.name;
        saved.passwd = "oldpass1";
        UserDatabase.saveUser(user.activity, saved);
    }

    /**
     * Waits until the new-password fields exist before typing into them.
     */
    private void newPassword(String pwd, String confirm) {
        user.await("fjd_dialog_findpwd_newpsd");
        user.type("fjd_dialog_findpwd_newpsd", pwd);
        user.type("fjd_dialog_findpwd_confirmPwd", confirm);
        user.click("fjd_dialog_certification_confirm");
    }

    @Test
    public void smsCodeResetsThePasswordOnTheServerAndTheSavedAccount() {
        // An empty runnable is passed; results are checked through toasts, the saved account and
        // the server.
        new ForgetPwdDialog(user.activity, () -> { }).showDialog();
        pastClickGuard();
        // Validation runs in order: an empty account, then a number with no bound account, then
        // the bound number, which sends a code.
        user.click("ch_dialog_bound_btn_ok");
        awaitToast("账号不能为空");
        pastClickGuard();
        user.type("ch_dialog_bound_edit_phone", SignedIn.newMobile());
        user.click("ch_dialog_bound_btn_ok");
        awaitToast("该手机号未绑定账号");

        pastClickGuard();
        user.type("ch_dialog_bound_edit_phone", mobile);
        user.click("ch_dialog_bound_btn_ok");
        user.await("ch_dialog_pwd_code_text");
        // lastSmsCode reads the code the server sent, so the test can enter it as a user would.
        String code = user.server.lastSmsCode(mobile);
        TextView resend = user.view("ch_dialog_pwd_code_text");
        // Right after sending, the resend text is disabled and drawn in the fjd_stroke color.
        assertFalse(resend.isEnabled());
        assertEquals(ViewUtil.getColorRs(user.activity, "fjd_stroke"), resend.getCurrentTextColor());
        user.click("ch_dialog_bound_btn_ok");
        awaitToast("验证码不能为空");

        // a wrong code passes this screen; the server refuses it with the new password
        user.type("ch_dialog_bound_edit_phone", code.equals("000000") ? "111111" : "000000");
        user.click("ch_dialog_bound_btn_ok");
        user.await("fjd_dialog_findpwd_newpsd");
        assertEquals("您绑定的手机号码为：" + masked(mobile), user.text("fjd_dialog_certification_account"));
        newPassword("newpass2", "newpass3");
        awaitToast("两次密码不一致");
        newPassword("newpass2", "newpass2");
        // The mismatched pair is refused on the screen; the matching pair reaches the server,
        // which refuses the wrong code.
        awaitToast("验证码错误");

        // Going back returns to the code screen, where the real code is entered.
        user.click("ch_dialog_info_goback");
        user.await("ch_dialog_pwd_code_text");
        user.type("ch_dialog_bound_edit_phone", code);
        user.click("ch_dialog_bound_btn_ok");
        newPassword("newpass2", "newpass2");
        awaitToast("操作成功");

        // Success updates both the locally saved password and the server's, shown by a fresh
        // ly/login.
        assertEquals("newpass2", UserDatabase.getUser(user.activity, user.name).passwd);
        assertEquals(user.uid, post("ly/login", "userId", user.name, "session", "newpass2").get("uid"));
    }

    @Test
    public void changePwdModeSendsTheCodeToTheBoundNumberAtOnce() {
        // The true flag starts on the code screen with the code already sent to the bound number,
        // skipping the phone screen.
        new ForgetPwdDialog(user.activity, () -> { }, true).showDialog();
        user.await("ch_dialog_pwd_code_text");
        user.type("ch_dialog_bound_edit_phone", user.server.lastSmsCode(mobile));
        user.click("ch_dialog_bound_btn_ok");
        newPassword("newpass5", "newpass5");
        awaitToast("操作成功");
    }
}
