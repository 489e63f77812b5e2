// A small stand-in for the analytics library, written from this SDK's calls, not the library's code.
// Plain: reports nothing.
package com.bytedance.applog;

/** A sink for the analytics library's own log lines. */
public interface ILogger {
    void log(String message, Throwable throwable);
}
