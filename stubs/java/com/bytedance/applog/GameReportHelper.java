// A small stand-in for the analytics library, written from this SDK's calls, not the library's code.
// Plain: reports nothing.
package com.bytedance.applog;

public class GameReportHelper {
    public static void onEventLogin(String method, boolean success) {
    }
}
