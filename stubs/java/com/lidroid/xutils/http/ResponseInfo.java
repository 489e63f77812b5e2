// A small stand-in for the HTTP client library, written from this SDK's calls, not the library's code.
package com.lidroid.xutils.http;

/** The outcome of a successful request: the response body. */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
