// A small stand-in for the HTTP client library, written from this SDK's calls, not the library's code.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    /** The HTTP methods this SDK uses; the name is the request method sent. */
    public enum HttpMethod {
        POST
    }
}
