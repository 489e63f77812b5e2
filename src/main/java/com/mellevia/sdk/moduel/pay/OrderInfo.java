/*
 * Holds an order's payment page URL, its SDK order id, and payStatus, which FjdPayDialog treats as
 * paid only when it is 1.
 */
package com.mellevia.sdk.moduel.pay;

public class OrderInfo {
    public String payUrl;
    public String sdkOrder;

    public int payStatus;
}
