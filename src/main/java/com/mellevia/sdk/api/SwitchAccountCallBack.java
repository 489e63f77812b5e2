/*
 * One-shot signal to the game that an account switch has completed.
 */
package com.mellevia.sdk.api;

/**
 * Implemented by the game: the account switch has finished.
 */
public interface SwitchAccountCallBack {
    void finish();
}
