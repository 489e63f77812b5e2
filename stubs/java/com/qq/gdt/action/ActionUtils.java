// A small stand-in for the ad-tracking library, written from this SDK's calls, not the library's code.
// Plain: reports nothing.
package com.qq.gdt.action;

public class ActionUtils {
    public static void onLogin(String method, boolean success) {
    }

    public static void onRegister(String method, boolean success) {
    }
}
