/*
 * Opens FjdPayDialog for a signed-in user and pays through PayCtrl. A type is chosen from the list
 * and an order is placed on the server, and the pay page then opens in ProxyWebActivity. Closing
 * the page makes PayCtrl look up the order and pass the outcome to the PayCallBack of the current
 * type. setUp clears result and selects TYPE_CP with a "cp" callback, and each callback writes its
 * tag plus success or failed into result, which the waits poll. payPageClosed can mark the newest
 * order paid before the close, which drives the paid branch.
 */
package com.mellevia.sdk.moduel.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.api.PayCallBack;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ViewUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.SdkServer;

/**
 * FjdPayDialog with PayCtrl: pay-type list, ly/trade order, the pay page in ProxyWebActivity, and
 * on its close trade/search, whose answer reaches the caller's PayCallBack through PayCtrl.
 */
@RunWith(RobolectricTestRunner.class)
public class FjdPayDialogTest {

    private SdkServer server;
    private Activity activity;
    /**
     * Holds "<who> success:<orderId>" or "<who> failed:<error>". It is null until a callback
     * fires.
     */
    private String result;

    @Before
    public void setUp() {
        server = TestEnv.server();
        activity = PayTestSupport.signedInActivity();
        result = null;
        PayCtrl.setCurrentType(PayCtrl.TYPE_CP);
        PayCtrl.setCpCallBack(callback("cp"));
    }

    private PayCallBack callback(final String who) {
        return new PayCallBack() {
            @Override
            public void success(String orderId) {
                result = who + " success:" + orderId;
            }

            @Override
            public void failed(String error) {
                result = who + " failed:" + error;
            }
        };
    }

    private Dialog show(float fen) {
        // The amount is in hundredths of a yuan: 650 shows as "6.50".
        new FjdPayDialog(activity, PayTestSupport.money(fen)).show();
        return ShadowDialog.getLatestDialog();
    }

    private <T> T view(Dialog dialog, String id) {
        return (T) dialog.findViewById(ViewUtil.getIdRs(activity, id));
    }

    /** Picks the list's row (0 Alipay, 1 Alipay code, 2 WeChat, 3 WeChat code) and submits. */
    private void choose(Dialog dialog, int row) {
        ListView list = view(dialog, "fjd_pay_item");
        // Clicking the row view selects that pay type before the submit button is pressed.
        list.getAdapter().getView(row, null, list).performClick();
        ((TextView) view(dialog, "ch_dialog_bound_btn_ok")).performClick();
    }

    /** Waits for the pay page, opens it and closes it with its close button. */
    private Intent payPageClosed(boolean markPaid) {
        // The order is placed asynchronously, so the started page is waited for.
        TestEnv.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        ActivityController<ProxyWebActivity> web = Robolectric.buildActivity(ProxyWebActivity.class, page).setup();
        if (markPaid) {
            List<String> orders = server.orderIds();
            // The newest order is the last id in the server's list. Marking it paid before the
            // close makes the lookup report success.
            assertTrue(server.markPaid(orders.get(orders.size() - 1)));
        }
        web.get().findViewById(ViewUtil.getIdRs(activity, "fjd_web_close")).performClick();
        // The page is taken through pause, stop and destroy, as after a real close.
        web.pause().stop().destroy();
        TestEnv.idleUntil(() -> result != null);
        return page;
    }

    @Test
    public void payPageCloseReportsTheOrderStatus() {
        Dialog dialog = show(650);
        ListView list = view(dialog, "fjd_pay_item");
        // Four pay types are listed, and the amount and UID are shown as text.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("6.50", ((TextView) view(dialog, "fjd_pay_amount")).getText().toString());
        assertEquals("UID：" + SdkSession.getInstance().getCurrentUserId(),
                ((TextView) view(dialog, "fjd_pay_uid")).getText().toString());

        choose(dialog, 2);
        Intent page = payPageClosed(false);
        List<String> orders = server.orderIds();
        String order = orders.get(orders.size() - 1);
        assertEquals(ProxyWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(ProxyWebActivity.EXTRA_URL).endsWith("trade_id=" + order));
        assertFalse(dialog.isShowing());
        // Row 2 is stored as pay type 3, so the stored type is the row plus one, just as row 0 is
        // type 1 below.
        assertEquals(3, DataStorage.getLastPayType(activity, 0));
        // An unpaid order reports failed with the server's status text, and the pay count stays 0.
        assertEquals("cp failed:payStatuc=0", result);
        assertEquals(0, DataStorage.getPayCount(activity));

        // Paid on the server while the page is open (WeChat code this time, an amount of whole yuan).
        result = null;
        // Set again because a result is delivered only once, as the end of the last test shows.
        PayCtrl.setCpCallBack(callback("cp"));
        choose(show(600), 3);
        payPageClosed(true);
        orders = server.orderIds();
        assertEquals("cp success:" + orders.get(orders.size() - 1), result);
        // Only a paid order raises the pay count.
        assertEquals(1, DataStorage.getPayCount(activity));
    }

    @Test
    public void closeAndMissingAlipayAreReportedAsFailures() {
        // Type 1 (the preselected Alipay row) needs the Alipay app, which is not installed here.
        Dialog dialog = show(600);
        choose(dialog, 0);
        // The missing-app failure is delivered asynchronously.
        TestEnv.idleUntil(() -> result != null);
        assertEquals("cp failed:未安装支付宝", result);
        assertEquals("请先安装支付宝", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // No pay page is started when the app is missing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The close button cancels; with TYPE_ACT the result goes to the activity callback, once.
        result = null;
        PayCtrl.setCurrentType(PayCtrl.TYPE_ACT);
        PayCtrl.setActPayCallBack(callback("act"));
        dialog = show(600);
        ((android.view.View) view(dialog, "ch_dialog_info_goback")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("act failed:支付取消", result);
        result = null;
        // A second result after the first is dropped, so result stays null.
        PayCtrl.payResultCallBack("again", true);
        assertNull(result);
    }
}
