/*
 * Game-side callback: role entry either succeeds or ends with the user leaving.
 */
package com.mellevia.sdk.api;

/**
 * Implemented by the game: the role has entered the game, or the user left instead.
 */
public interface EnterGameCallBack {
    void success();

    void exit();
}
