// A small stand-in for the game-center platform library (sign-in, exit, payment), written from this
// SDK's calls, not the library's code.
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    /** The account is set only when code is MI_XIAOMI_PASSPORT_LOGIN_SUCCESS. */
    void finishLoginProcess(int code, MiAccountInfo account);
}
