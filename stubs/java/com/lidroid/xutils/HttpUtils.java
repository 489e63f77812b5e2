// A small stand-in for the HTTP client library, written from this SDK's calls, not the library's code.
// Sends requests with the JDK's HttpURLConnection; the constructor's timeout (ms) is used as both
// connect and read timeout.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "http-request");
        t.setDaemon(true);
        return t;
    });

    private final int timeout;

    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    /** Runs the request on a background thread; the outcome is delivered on the main thread. */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String body = null;
            HttpException error = null;
            try {
                body = sendSync(method, url, params).readString();
            } catch (HttpException e) {
                error = e;
            } catch (IOException e) {
                error = new HttpException(String.valueOf(e), e);
            }
            final String result = body;
            final HttpException failure = error;
            main.post(() -> {
                if (callBack == null) {
                    return;
                }
                if (failure != null) {
                    callBack.onFailure(failure, failure.getMessage());
                } else {
                    callBack.onSuccess(new ResponseInfo<>(result));
                }
            });
        });
    }

    /** Blocks until the response headers arrive; the body is read from the returned stream. */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            HttpEntity entity = params == null ? null : params.getBodyEntity();
            if (params != null) {
                for (String[] header : params.getHeaders()) {
                    conn.addRequestProperty(header[0], header[1]);
                }
                String contentType = params.getContentType();
                if (contentType == null && entity != null && entity.getContentType() != null) {
                    contentType = entity.getContentType().getValue();
                }
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
            }
            if (entity != null) {
                conn.setDoOutput(true);
                long length = entity.getContentLength();
                if (length >= 0) {
                    conn.setFixedLengthStreamingMode(length);
                }
            }
            try {
                conn.connect();
            } catch (SocketTimeoutException e) {
                // A timeout while connecting is reported as a connect timeout.
                ConnectTimeoutException cte = new ConnectTimeoutException("Connect to " + url + " timed out");
                cte.initCause(e);
                throw cte;
            }
            if (entity != null) {
                try (OutputStream out = conn.getOutputStream()) {
                    entity.writeTo(out);
                }
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                String reason = conn.getResponseMessage();
                conn.disconnect();
                throw new HttpException("HTTP " + status + (reason == null ? "" : " " + reason));
            }
            InputStream in = conn.getInputStream();
            return new ResponseStream(conn, in, charsetOf(conn.getContentType()));
        } catch (IOException e) {
            if (conn != null) {
                conn.disconnect();
            }
            throw new HttpException(String.valueOf(e), e);
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }
}
