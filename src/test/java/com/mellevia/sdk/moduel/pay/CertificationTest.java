/*
 * Runs the real-name flow for a signed-in user. The tips dialog's confirm opens the form, and the
 * form checks the name, then whether an ID number is present, then its format, toasting on failure
 * and staying open. A valid entry marks the session authed and adult, reports success and closes
 * everything. Cancelling the tips, or going back from the form, reports faild instead. The info
 * link opens the Notice page copied out of the app's assets.
 */
package com.mellevia.sdk.moduel.pay;

import static com.mellevia.sdk.moduel.account.SignedIn.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.local.HtmlHandle;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.SignedIn;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Real name: CertificationTipsDialog -> CertificationDialog (user/realname) or the Notice page. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    private SignedIn user;
    /**
     * Each listener call appends a token, so a run of calls reads as a string such as
     * "faild;faild;".
     */
    private final StringBuilder heard = new StringBuilder();
    private final CertificationListener listener = new CertificationListener() {
        public void success() {
            heard.append("success;");
        }

        public void faild() {
            heard.append("faild;");
        }
    };

    @Before
    public void setUp() {
        user = new SignedIn();
    }

    @Test
    public void tipsThenFormCertifiesTheSignedInUser() {
        new CertificationTipsDialog(user.activity, listener).showDialog();
        user.click("cw_dialog_cetip_confirm");
        // The form appears after confirm; await waits until its ID field exists.
        user.await("fjd_dialog_certification_idnum");
        // The form shows the signed-in account name, read-only to this test.
        assertEquals(user.name, user.text("fjd_dialog_certification_account"));

        // A name made only of spaces counts as empty.
        user.type("fjd_dialog_certification_realname", "  ");
        user.click("fjd_dialog_certification_confirm");
        awaitToast("请输入您的姓名");
        user.type("fjd_dialog_certification_realname", "张三");
        user.click("fjd_dialog_certification_confirm");
        awaitToast("请输入您的身份证号");

        // A 14-character number is refused as malformed. The form stays open and the listener
        // hears nothing.
        user.type("fjd_dialog_certification_idnum", "11010119900307");
        user.click("fjd_dialog_certification_confirm");
        awaitToast("身份证号码格式错误");
        assertNotNull(user.view("fjd_dialog_certification_idnum"));
        assertEquals("", heard.toString());

        // An 18-character number is accepted. Success is heard exactly once and no dialog remains
        // shown.
        user.type("fjd_dialog_certification_idnum", "110101199003070011");
        user.click("fjd_dialog_certification_confirm");
        TestEnv.idleUntil(() -> heard.length() > 0);
        assertEquals("success;", heard.toString());
        assertTrue(SdkSession.getInstance().isAuthed());
        assertTrue(SdkSession.getInstance().isAdult());
        assertNull(user.shown());
    }

    @Test
    public void cancelAndGoBackReportFaild() {
        new CertificationTipsDialog(user.activity, listener).showDialog();
        // Cancel closes the tips dialog and reports faild once.
        user.click("cw_dialog_cetip_cancel");
        assertNull(user.shown());

        new CertificationTipsDialog(user.activity, listener).showDialog();
        user.click("cw_dialog_cetip_confirm");
        user.await("fjd_dialog_certification_idnum");
        // Going back from the form gives the second faild.
        user.click("ch_dialog_info_goback");
        assertEquals("faild;faild;", heard.toString());
    }

    @Test
    public void noticeLinkOpensTheUnpackedLocalPage() throws Exception {
        new HtmlHandle(user.activity).copyAssetHtml(); // as init unpacks the html bundle
        new CertificationTipsDialog(user.activity, listener).showDialog();
        user.click("cw_dialog_cetip_info");

        Intent started = shadowOf(user.activity).getNextStartedActivity();
        assertEquals(ProxyWebActivity.class.getName(), started.getComponent().getClassName());
        // EXTRA_URL holds a file URI. Its path names the unpacked copy on disk, which is then read
        // back as UTF-8.
        File page = new File(Uri.parse(started.getStringExtra(ProxyWebActivity.EXTRA_URL)).getPath());
        assertEquals("Notice.html", page.getName());
        assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("实名认证"));
    }
}
