/*
 * Unchecked exception, so SDK calls that throw it need no throws clause; the message is optional.
 */
package com.mellevia.sdk.api;

/**
 * Thrown when the SDK is used or configured wrongly.
 */
public class FjdException extends RuntimeException {

    public FjdException() {
        super();
    }

    public FjdException(String message) {
        super(message);
    }
}
