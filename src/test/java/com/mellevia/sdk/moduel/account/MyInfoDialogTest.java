/*
 * Drives MyInfoDialog for a signed-in user: editing nickname and gender, binding a phone through
 * BoundDialog, and changing a bound phone through ChangeBoundDialog, which needs codes sent to
 * both the old and new numbers. setUp shows and then hides the parent KfDialog, so closing
 * MyInfoDialog has a dialog to return to. The tests confirm the return by waiting for the parent's
 * views.
 */
package com.mellevia.sdk.moduel.account;

import static com.mellevia.sdk.moduel.account.SignedIn.awaitToast;
import static com.mellevia.sdk.moduel.account.SignedIn.masked;
import static com.mellevia.sdk.moduel.account.SignedIn.pastClickGuard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.login.AccountEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MyInfoDialog: nickname and gender (ucenter/modifyInfo), bind (BoundDialog) or change (ChangeBoundDialog). */
@RunWith(RobolectricTestRunner.class)
public class MyInfoDialogTest {

    private SignedIn user;
    private KfDialog parent;

    @Before
    public void setUp() {
        user = new SignedIn();
        parent = new KfDialog(user.activity);
        parent.showDialog();
        parent.hideDialog();
    }

    @Test
    public void nicknameAndGenderAreSaved() {
        AccountEntry entry = SdkSession.getInstance().getAccountEntry();
        // Setting the entry before showing the dialog lets the test check that the fields are
        // filled from it; gender "1" shows as male checked.
        entry.nickName = "old";
        entry.gender = "1";
        new MyInfoDialog(user.activity, parent).showDialog();
        assertEquals("old", user.text("ch_dialog_my_info_nick"));
        assertTrue(((CheckBox) user.view("ch_dialog_my_info_male")).isChecked());
        assertEquals("未绑定", user.text("ch_dialog_my_info_state"));
        assertEquals("未认证", user.text("ch_dialog_my_sfz_state"));

        // An empty nickname is refused with a toast before anything is saved.
        user.type("ch_dialog_my_info_nick", "");
        user.click("ch_dialog_my_info_commit");
        awaitToast("昵称不能为空");
        user.type("ch_dialog_my_info_nick", "小明");
        // Clicking the female label unchecks male, and saving stores gender "2" in the entry.
        user.click("ch_dialog_my_info_female_des");
        assertFalse(((CheckBox) user.view("ch_dialog_my_info_male")).isChecked());
        user.click("ch_dialog_my_info_commit");
        awaitToast("修改成功");
        assertEquals("小明", entry.nickName);
        assertEquals("2", entry.gender);
        user.await("ch_dialog_kf_item_qq"); // back on the parent
    }

    @Test
    public void anUnboundAccountBindsThroughBoundDialog() {
        new MyInfoDialog(user.activity, parent).showDialog();
        // With no bound mobile the button offers binding, and clicking it opens the screen with a
        // code field.
        assertEquals("立即绑定", user.text("ch_dialog_my_info_bound"));
        user.click("ch_dialog_my_info_bound");
        user.await("ch_dialog_bound_edit_code");

        String mobile = SignedIn.newMobile();
        user.type("ch_dialog_bound_edit_phone", mobile);
        pastClickGuard();
        user.click("ch_dialog_bound_btn_send");
        awaitToast("发送成功");
        user.type("ch_dialog_bound_edit_code", user.server.lastSmsCode(mobile));
        pastClickGuard();
        user.click("ch_dialog_bound_btn_ok");
        awaitToast("绑定成功");
        // Binding writes the number into the session's account entry, and the dialog then goes
        // back to MyInfoDialog.
        assertEquals(mobile, SdkSession.getInstance().getAccountEntry().boundMobile);
        user.await("ch_dialog_my_info_nick");
    }

    @Test
    public void aBoundNumberIsChangedWithBothCodes() {
        // bindMobile returns the number now bound, which the change screen shows as the original.
        String oldMobile = user.bindMobile();
        String newMobile = SignedIn.newMobile();
        new MyInfoDialog(user.activity, parent).showDialog();
        assertEquals("立即解绑", user.text("ch_dialog_my_info_bound"));
        user.click("ch_dialog_my_info_bound");
        user.await("ch_dialog_bound_edit_old_code");
        assertEquals("原绑定号码：" + oldMobile, user.text("ch_dialog_bound_change_show_phone"));

        // Checks run in order: confirming with no codes, sending to the new number before it is
        // typed, then real sends to each number.
        user.click("ch_dialog_bound_btn_ok");
        awaitToast("请输入验证码");
        user.click("ch_dialog_bound_btn_send_new");
        awaitToast("请输入手机号");

        user.click("ch_dialog_bound_btn_send_old");
        awaitToast("发送成功");
        // After sending, the old-number button is disabled.
        assertFalse(user.view("ch_dialog_bound_btn_send_old").isEnabled());
        user.type("ch_dialog_bound_edit_new_phone", newMobile);
        user.click("ch_dialog_bound_btn_send_new");
        awaitToast("发送成功");

        user.type("ch_dialog_bound_edit_old_code", user.server.lastSmsCode(oldMobile));
        // A wrong new code fails with the server's message appended; the real code then succeeds.
        user.type("ch_dialog_bound_edit_new_code", "x");
        user.click("ch_dialog_bound_btn_ok");
        awaitToast("更换失败:验证码错误");
        user.type("ch_dialog_bound_edit_new_code", user.server.lastSmsCode(newMobile));
        user.click("ch_dialog_bound_btn_ok");
        awaitToast("更换成功");
        assertEquals(newMobile, SdkSession.getInstance().getAccountEntry().boundMobile);

        user.click("ch_dialog_info_goback");
        // Back on MyInfoDialog, the state label shows the new number as SignedIn.masked formats
        // it.
        assertEquals(masked(newMobile), user.text("ch_dialog_my_info_state"));
    }
}
