package com.mellevia.sdk.moduel.web;

/**
 * The web page's callback that the session holds for it.
 */
public interface WebCallback {
}
