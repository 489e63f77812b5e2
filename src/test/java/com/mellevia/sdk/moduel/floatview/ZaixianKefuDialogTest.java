/*
 * Checks that the QQ and official-account values fetched by InitRequestApi.getKefuInfo reach
 * ZaixianKefuDialog. It also checks that each copy button puts its value on the clipboard, and
 * that going back returns to the KfDialog it was opened from.
 */
package com.mellevia.sdk.moduel.floatview;

import static com.mellevia.sdk.moduel.account.SignedIn.awaitToast;
import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;

import com.mellevia.sdk.moduel.account.KfDialog;
import com.mellevia.sdk.moduel.account.SignedIn;
import com.mellevia.sdk.moduel.init.InitRequestApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ZaixianKefuDialog: the service QQ and official account that init fetched (kefu), copied. */
@RunWith(RobolectricTestRunner.class)
public class ZaixianKefuDialogTest {

    @Test
    public void contactsFromInitAreShownAndCopied() throws Exception {
        SignedIn user = new SignedIn();
        user.server.setKefu("800012345", "fjd_gzh_test");
        Thread fetch = new Thread(InitRequestApi::getKefuInfo); // init runs it off the main thread
        fetch.start();
        // Waits at most ten seconds for the fetch; the assertions below fail if it has not
        // finished by then.
        fetch.join(10_000);

        KfDialog parent = new KfDialog(user.activity);
        // The parent is shown and then hidden before the child opens, so the back button has a
        // KfDialog to bring back.
        parent.showDialog();
        parent.hideDialog();
        new ZaixianKefuDialog(user.activity, parent).showDialog();
        assertEquals("800012345", user.text("fjd_kefu_qq"));
        assertEquals("fjd_gzh_test", user.text("fjd_kefu_gzh"));

        ClipboardManager cm = (ClipboardManager) user.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        user.click("fjd_kefu_gzh_copy");
        awaitToast("复制成功");
        assertEquals("fjd_gzh_test", cm.getPrimaryClip().getItemAt(0).getText().toString());
        user.click("fjd_kefu_qq_copy");
        assertEquals("800012345", cm.getPrimaryClip().getItemAt(0).getText().toString());
        user.click("ch_dialog_info_goback");
        // Going back must bring up the parent, recognised by its QQ item.
        user.await("ch_dialog_kf_item_qq");
    }
}
