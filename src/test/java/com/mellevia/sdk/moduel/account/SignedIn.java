/*
 * Builds a signed-in account for the account tests and gives them helpers to drive its screens.
 * The constructor registers a fresh name on SdkServer through TestEnv.post and copies the returned
 * uid into SdkSession. After that, text, type, click and await find widgets by resource name on
 * the newest showing dialog that is not a LoadingDialog. Every lookup goes through shown(), which
 * idles first, so a test can act on screens without pumping the looper itself.
 */
package com.mellevia.sdk.moduel.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.login.AccountEntry;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.LoadingDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import standin.server.SdkServer;

/**
 * Set-up shared by the account tests: an account registered on the server stand-in and signed in
 * to SdkSession as login does; the screen on top (the last dialog still up, the loading indicator
 * left out).
 */
public final class SignedIn {

    public final SdkServer server = TestEnv.server();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The suffix is the nanosecond clock modulo one hundred million, so separate tests rarely
     * reuse a name on the shared server. For example, nanoTime 123456789012 gives "u56789012".
     */
    public final String name = "u" + System.nanoTime() % 100_000_000;
    public final String uid;

    public SignedIn() {
        SdkSession.init(activity, FjdSdk.PORTRAIT);
        // Registration needs SdkSession.init to have run first. The uid it returns is the key that
        // bindMobile's later server calls use, and the fixed password gives password tests a known
        // old value.
        uid = TestEnv.post("hand/reg", "account_hand", name, "passwd", "oldpass1").get("uid");
        SdkSession.getInstance().setUserId(uid);
        SdkSession.getInstance().setUserName(name);
        SdkSession.getInstance().setAuth("0");
        SdkSession.getInstance().setAccountEntry(new AccountEntry());
    }

    /** Runs an SDK call and waits for its listener: "ok:<data>" or "failed:<msg>". */
    public static String answer(Consumer<IRequestListener<String>> call) {
        // The one-element array lets the anonymous listener hand its result back. It stays null
        // until either callback runs, which is the condition idleUntil waits on.
        String[] answer = new String[1];
        call.accept(new IRequestListener<String>() {
            public void success(String data) {
                answer[0] = "ok:" + data;
            }

            public void failed(int code, String msg) {
                answer[0] = "failed:" + msg;
            }
        });
        TestEnv.idleUntil(() -> answer[0] != null);
        return answer[0];
    }

    public static String newMobile() {
        // Pads a random number below one billion to nine digits, giving an eleven-digit number
        // that starts with 13. For example, 42 becomes "13000000042".
        return "13" + String.format("%09d", new Random().nextInt(1_000_000_000));
    }

    public static String masked(String mobile) {
        // Keeps the first three characters and everything from index 7 on, with four stars
        // between. So "13812345678" becomes "138****5678". A string shorter than seven characters
        // throws StringIndexOutOfBoundsException.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /** Binds a new mobile on the server (as BoundDialog does) and in the session. */
    public String bindMobile() {
        String mobile = newMobile();
        // The code is requested first, so the server holds one for lastSmsCode to return to the
        // bind call below.
        TestEnv.post("sms/send", "uid", uid, "mobile", mobile, "type", "2");
        TestEnv.post("user/mobile-bind", "uid", uid, "mobile", mobile, "code", server.lastSmsCode(mobile));
        // Sets boundMobile on the session's account entry directly; no other session field changes
        // here.
        SdkSession.getInstance().getAccountEntry().boundMobile = mobile;
        return mobile;
    }

    public Dialog shown() {
        // Passes a condition that is already true, so the call only lets TestEnv idle the looper
        // before the dialog list is read.
        TestEnv.idleUntil(() -> true);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, skipping closed ones and LoadingDialog, so a spinner
        // over a screen does not hide that screen. Returns null when nothing qualifies.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && !(dialogs.get(i) instanceof LoadingDialog)) return dialogs.get(i);
        }
        return null;
    }

    public <T extends View> T view(String id) {
        Dialog top = shown();
        // Yields null both when no dialog is up and when the top one lacks the view. text, type
        // and click then throw NullPointerException in either case.
        return top == null ? null : top.findViewById(ViewUtil.getIdRs(activity, id));
    }

    public String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    public void click(String id) {
        view(id).performClick();
    }

    /** Waits until the screen on top holds this view. */
    public Dialog await(String id) {
        // Polls view() rather than shown(), so it keeps idling until the screen holding that id is
        // on top, not just any dialog.
        TestEnv.idleUntil(() -> view(id) != null);
        return shown();
    }

    public static void awaitToast(String text) {
        try {
            TestEnv.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // Rethrows with the latest toast's text, so a timeout shows what did appear.
            throw new AssertionError("toast \"" + text + "\" expected, latest: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** ClickUtil takes one click per 500 ms across the process. */
    public static void pastClickGuard() {
        try {
            // Waits 520 ms of real time, the 500 ms guard plus a margin, so the next click is not
            // dropped.
            Thread.sleep(520);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
