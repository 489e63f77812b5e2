/*
 * The two outcomes of the real-name form; the login flow lets the game in only on success.
 */
package com.mellevia.sdk.moduel.pay;

/**
 * Result of the real-name form: success once user/realname accepts it, faild when the user backs
 * out.
 */
public interface CertificationListener {

    void success();

    void faild();
}
