/*
 * Checks FjdSdk.onlinePay from order to result. Each pay call places an order on SdkServer, asks
 * the platform to charge it and reports through PayCallBack. The platform's answer is chosen with
 * MiCommplatform.setPayResultForTest. tearDown sets that answer back to failure, so the success
 * set in this test cannot leak into later tests.
 */
package com.mellevia.sdk.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.mellevia.sdk.TestEnv;
import com.mellevia.sdk.moduel.pay.PayTestSupport;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.MiErrorCode;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.SdkServer;

/** Pay: FjdSdk.onlinePay -> ly/trade on the stand-in -> platform payment -> PayCallBack. */
@RunWith(RobolectricTestRunner.class)
public class FjdSdkPayTest {

    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = TestEnv.server();
        // PayTestSupport supplies an activity whose session already has a signed-in user.
        activity = PayTestSupport.signedInActivity();
    }

    @After
    public void tearDown() {
        MiCommplatform.setPayResultForTest(MiErrorCode.MI_XIAOMI_GAMECENTER_ERROR_PAY_FAILURE);
    }

    /**
     * The amount goes through PayTestSupport.money. The result string starts with success or
     * failed, so a single assertEquals checks both the path taken and the text.
     */
    private String pay(float fen) {
        final String[] result = new String[1];
        FjdSdk.onlinePay(activity, PayTestSupport.money(fen), new PayCallBack() {
            @Override
            public void success(String orderId) {
                result[0] = "success:" + orderId;
            }

            @Override
            public void failed(String msg) {
                result[0] = "failed:" + msg;
            }
        });
        TestEnv.idleUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void onlinePayOrdersThenReportsThePlatformAnswer() {
        // Counts are taken relative to orders already on the shared server, since other tests may
        // have placed orders there.
        int before = server.orderIds().size();

        // 600 fen is 6 yuan; the platform stand-in answers unpaid.
        assertEquals("failed:失败", pay(600));

        // With the platform answering paid, 650 fen, no whole yuan, still fails rather than
        // being charged short; 700 fen is paid and the server's order id comes back.
        MiCommplatform.setPayResultForTest(MiErrorCode.MI_XIAOMI_GAMECENTER_SUCCESS);
        assertEquals("failed:金额错误", pay(650));
        String paid = pay(700);

        List<String> orders = server.orderIds();
        // The calls for 600, 650 and 700 fen each created an order, three in all, and the paid
        // result carries the newest order's id.
        assertEquals(before + 3, orders.size());
        assertEquals("success:" + orders.get(orders.size() - 1), paid);

        // An order the server refuses reaches the game with the server's message.
        assertEquals("failed:金额错误", pay(0));
        assertEquals(before + 3, server.orderIds().size());
    }
}
