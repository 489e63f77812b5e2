// A small stand-in for the HTTP client library, written from this SDK's calls, not the library's code.
// A failed request: a non-2xx status (no cause) or an I/O error (the IOException as cause).
// It is a checked exception outside the IOException family, as the callers catch both separately.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
