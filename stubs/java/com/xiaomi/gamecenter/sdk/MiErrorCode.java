// A small stand-in for the game-center platform library (sign-in, exit, payment), written from this
// SDK's calls, not the library's code.
package com.xiaomi.gamecenter.sdk;

/** Result codes handed to the platform listeners. Success codes are 0, the rest distinct negatives. */
public class MiErrorCode {
    public static final int MI_XIAOMI_PASSPORT_LOGIN_SUCCESS = 0;
    public static final int MI_XIAOMI_PASSPORT_LOGIN_CANCEL = -101;
    public static final int MI_XIAOMI_PASSPORT_LOGIN_FAIL = -102;
    public static final int MI_XIAOMI_PASSPORT_LOGIN_ACTION_EXECUTING = -103;

    public static final int MI_XIAOMI_EXIT = -201;

    public static final int MI_XIAOMI_GAMECENTER_SUCCESS = 0;
    public static final int MI_XIAOMI_GAMECENTER_ERROR_PAY_CANCEL = -301;
    public static final int MI_XIAOMI_GAMECENTER_ERROR_PAY_FAILURE = -302;
    public static final int MI_XIAOMI_GAMECENTER_ERROR_ACTION_EXECUTED = -303;
}
