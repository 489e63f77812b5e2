// A small stand-in for the game-center platform library (sign-in, exit, payment), written from this
// SDK's calls, not the library's code.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
