/*
 * Payment outcome for the game: the order id on success, or an error text otherwise.
 */
package com.mellevia.sdk.api;

/**
 * Implemented by the game: the result of a payment.
 */
public interface PayCallBack {
    void success(String orderId);

    void failed(String error);
}
