/*
 * Tests PayRequestApi calls against the SdkServer from TestEnv with a signed-in session: the
 * certification query's amount field, paying an order from either of two wallet balances, and the
 * order lookup. Every call goes through answer, which blocks on the Robolectric loop until the
 * listener fires, so assertions always see a finished request. order() creates a fresh order
 * before each payment case, so payments never share an order.
 */
package com.mellevia.sdk.moduel.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;

import java.util.Map;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.SdkServer;

/** PayRequestApi's other calls against the stand-in: the real-name pay check, chPay and trade/search. */
@RunWith(RobolectricTestRunner.class)
public class PayRequestApiTest {

    private SdkServer server;

    @Before
    public void setUp() {
        // Kept so a test can set wallets and read paid state on the same server that the requests
        // reach.
        server = TestEnv.server();
        PayTestSupport.signedInActivity();
    }

    /** Runs a request and returns what reached its listener: the value, or "failed:" and the message. */
    private <T> Object answer(Consumer<IRequestListener<T>> request) {
        // One-element arrays let the anonymous listener pass results back, because captured locals
        // must be effectively final. A failure is folded into a "failed:" string, so callers can
        // compare either outcome with a single assertEquals.
        final Object[] out = new Object[1];
        final boolean[] done = new boolean[1];
        request.accept(new IRequestListener<T>() {
            @Override
            public void success(T result) {
                out[0] = result;
                done[0] = true;
            }

            @Override
            public void failed(int code, String msg) {
                out[0] = "failed:" + msg;
                done[0] = true;
            }
        });
        // Without this wait the method would return before the asynchronous answer arrives and
        // yield null.
        TestEnv.idleUntil(() -> done[0]);
        return out[0];
    }

    private String order() {
        // Each call yields a new sdkOrder for an amount of 600, built by money(600).
        OrderInfo info = (OrderInfo) this.<OrderInfo>answer(l -> PayRequestApi.getOrder(PayTestSupport.money(600), l));
        return info.sdkOrder;
    }

    @Test
    public void certificationInfoSendsTheAmountTimesHundred() {
        Map<?, ?> withAmount = (Map<?, ?>) this.<Map<String, String>>answer(
                l -> PayRequestApi.getCertificationInfo(2, 6.5f, l));
        // 6.5f times 100 gives 650, which is sent as the string "650". The scene 2 comes back as
        // "2".
        assertEquals("650", withAmount.get("oa"));
        assertEquals("2", withAmount.get("scene"));
        assertEquals("0", withAmount.get("can_pay"));

        Map<?, ?> without = (Map<?, ?>) this.<Map<String, String>>answer(
                l -> PayRequestApi.getCertificationInfo(2, l));
        // The overload without an amount reports oa as "0".
        assertEquals("0", without.get("oa"));
    }

    @Test
    public void chPayPaysFromPointsOrSilverAndCheckOrderSeesIt() {
        // Gives the signed-in user balances of 100 and 50. The silver case below shows that 50 is
        // the silver balance, so paying 30 with true draws on the 100.
        server.setWallet(SdkSession.getInstance().getCurrentUserId(), 100, 50);

        String byPoints = order();
        // A successful payment delivers a null result, so null here means the request passed.
        // isPaid then confirms that the server recorded the payment.
        assertEquals(null, this.<String>answer(l -> PayRequestApi.chPay(true, byPoints, 30, l)));
        assertTrue(server.isPaid(byPoints));
        OrderInfo searched = (OrderInfo) this.<OrderInfo>answer(l -> PayRequestApi.checkOrder(byPoints, l));
        assertEquals(1, searched.payStatus);
        assertEquals(byPoints, searched.sdkOrder);

        // Silver is a separate balance: 80 is more than its 50.
        String bySilver = order();
        // An 80 charge fails and leaves the order unpaid, while a charge of exactly 50 succeeds.
        // So a charge equal to the balance is allowed.
        assertEquals("failed:银币不足", this.<String>answer(l -> PayRequestApi.chPay(false, bySilver, 80, l)));
        assertFalse(server.isPaid(bySilver));
        assertEquals(null, this.<String>answer(l -> PayRequestApi.chPay(false, bySilver, 50, l)));
        assertTrue(server.isPaid(bySilver));

        // An unknown order number takes the failure path, so the result is the failed: message
        // rather than an OrderInfo.
        assertEquals("failed:订单不存在", this.<OrderInfo>answer(l -> PayRequestApi.checkOrder("T0", l)));
    }
}
