/*
 * Drives FjdPrivateActivity through its agreement flow on a fresh session. The tests check four
 * paths: accepting stores the agreement and starts GameActivity; a stored agreement skips the
 * dialog; declining kills the process; and a document link opens ProxyWebActivity, with the dialog
 * returning when that page closes. launchToDialog must run before view, because view reads the
 * dialog field that it sets.
 */
package com.mellevia.sdk.moduel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.ViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.telrerel.tdgame.GameActivity;

/** Launch -> documents -> agreement dialog -> accept -> the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class FjdPrivateActivityTest {

    private FjdPrivateActivity activity;
    private AlertDialog dialog;

    @Before
    public void setUp() {
        // Clearing the session lets the activity create a new one, which the accept test compares
        // against the earlier instance.
        TestEnv.server();
        SdkSession.clear();
    }

    private void launchToDialog() {
        activity = Robolectric.buildActivity(FjdPrivateActivity.class).setup().get();
        // The dialog appears only after asynchronous work, so the loop is pumped until one exists.
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private <T> T view(String name) {
        // The cast is unchecked: the caller's variable picks T, so a wrong type fails at the
        // assignment.
        return (T) dialog.findViewById(ViewUtil.getIdRs(activity, name));
    }

    @Test
    public void acceptStoresAgreementAndStartsGame() {
        launchToDialog();
        assertTrue(dialog.isShowing());
        assertTrue(SdkSession.getInstance().getPrivateDoc().contains("/page/private"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Saved to show that the session instance is replaced after accepting.
        SdkSession before = SdkSession.getInstance();

        ((TextView) view("ch_dialog_bound_btn_ok")).performClick();

        assertTrue(DataStorage.readIsAgreeStartApp(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // Accepting finishes this activity and dismisses the dialog, so the game's activity takes
        // its place.
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
        // onApplicationCreate ran: the session was cleared and set up again
        assertNotSame(before, SdkSession.getInstance());
    }

    @Test
    public void agreedBeforeGoesStraightOn() {
        // A stored agreement makes setup start the game at once without showing any dialog.
        DataStorage.saveIsAgreeStartApp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(FjdPrivateActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(GameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declineEndsTheProcess() {
        launchToDialog();
        ((TextView) view("ch_dialog_bound_btn_cancel")).performClick();
        // Declining kills the current process, which Robolectric records instead of exiting. No
        // agreement is stored and nothing is started.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(DataStorage.readIsAgreeStartApp(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linkOpensDocumentAndClosingShowsDialogAgain() {
        launchToDialog();
        TextView content = view("fjd_dialog_agreenment_content");
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // The agreement text carries three clickable spans; the second one opens the private
        // document.
        assertEquals(3, links.length);

        links[1].onClick(content);
        assertFalse(dialog.isShowing());
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The started intent is replayed into a real ProxyWebActivity so that its WebView's loaded
        // URL can be read.
        ActivityController<ProxyWebActivity> web = Robolectric.buildActivity(ProxyWebActivity.class, page).setup();
        WebView webView = web.get().findViewById(ViewUtil.getIdRs(activity, "fjd_web_view"));
        assertEquals(SdkSession.getInstance().getPrivateDoc(), shadowOf(webView).getLastLoadedUrl());

        web.get().findViewById(ViewUtil.getIdRs(activity, "fjd_web_close")).performClick();
        assertTrue(web.get().isFinishing());
        // Once the closed page is taken through pause, stop and destroy, the dialog shows again.
        web.pause().stop().destroy();
        assertTrue(dialog.isShowing());
    }
}
