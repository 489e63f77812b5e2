/*
 * Generic outcome of an HTTP request, where T is the parsed payload type that each callback class
 * chooses.
 */
package com.mellevia.sdk.http;

/**
 * Result of a request: success with the parsed data, or failed with a code and a message.
 */
public interface IRequestListener<T> {

    void success(T data);

    void failed(int code, String error);
}
