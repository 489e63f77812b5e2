/*
 * Game-side login outcome: the account details on success, an error text on failure, or exit when
 * the user quits.
 */
package com.mellevia.sdk.api;

/**
 * Implemented by the game: the result of a login.
 */
public interface LoginCallBack {
    void success(String userName, String userId, String token);

    void failed(String error);

    void exit();
}
