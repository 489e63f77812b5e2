/*
 * Shows KfDialog for a signed-in user whose account entry has qq, qqClub and wx values, then
 * clicks each item. When no app resolves the chat link, a click copies the value to the clipboard
 * and shows a toast. When a package resolves the mqqwpa intent, the qq item opens that link
 * instead and shows no toast.
 */
package com.mellevia.sdk.moduel.account;

import static com.mellevia.sdk.moduel.account.SignedIn.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.login.AccountEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** KfDialog: the account's service contacts, copied, or opened in QQ when QQ takes the link. */
@RunWith(RobolectricTestRunner.class)
public class KfDialogTest {

    private SignedIn user;

    @Before
    public void setUp() {
        user = new SignedIn();
        // The entry is changed before showDialog, so the dialog reads these values when it is
        // built.
        AccountEntry entry = SdkSession.getInstance().getAccountEntry();
        entry.qq = "800018001";
        entry.qqClub = "123456";
        entry.wx = "fjd_kefu";
        new KfDialog(user.activity).showDialog();
    }

    private String clip() {
        ClipboardManager cm = (ClipboardManager) user.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, which holds the value copied last.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void contactsAreCopiedWithoutQq() {
        user.click("ch_dialog_kf_item_qq");
        awaitToast("已复制QQ号");
        assertEquals("800018001", clip());
        user.click("ch_dialog_kf_item_qq_club");
        awaitToast("已复制QQ群号");
        assertEquals("123456", clip());
        user.click("ch_dialog_kf_item_wx");
        awaitToast("已复制微信公众号");
        assertEquals("fjd_kefu", clip());
        // No activity was started because nothing handles the chat link in this test.
        assertNull(shadowOf(user.activity).getNextStartedActivity());
    }

    @Test
    public void qqOpensTheChatWhenInstalled() {
        // The uin in the link is the entry's qq value, so the intent registered here matches the
        // one the dialog starts.
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=800018001"));
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "com.tencent.mobileqq.activity.JumpActivity";
        // Registering a resolver for this exact intent makes the package manager report an app
        // that can open it.
        shadowOf(user.activity.getPackageManager()).addResolveInfoForIntent(chat, qq);

        user.click("ch_dialog_kf_item_qq");
        assertEquals(chat.getData(), shadowOf(user.activity).getNextStartedActivity().getData());
        // Opening the chat replaces the copy path, so no toast is shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
