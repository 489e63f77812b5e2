// A small stand-in for the analytics library, written from this SDK's calls, not the library's code.
// Plain: reports nothing.
package com.bytedance.applog;

import org.json.JSONObject;

public class AppLog {
    public static void onEventV3(String event, JSONObject params) {
    }
}
