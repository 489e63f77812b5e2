/*
 * Outcome of reporting role data: success carries nothing, and failure carries an error text.
 */
package com.mellevia.sdk.api;

/**
 * Implemented by the game: the result of a role report.
 */
public interface UpdateRoleCallBack {
    void success();

    void failed(String error);
}
