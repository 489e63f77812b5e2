/*
 * Single callback the SDK invokes when the user chooses to leave.
 */
package com.mellevia.sdk.api;

/**
 * Implemented by the game: the user leaves the game.
 */
public interface ExitCallBack {
    void exit();
}
