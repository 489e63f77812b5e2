// A small stand-in for the game-center platform library (sign-in, exit, payment), written from this
// SDK's calls, not the library's code.
package com.xiaomi.gamecenter.sdk.entry;

/** The signed-in platform account: its id and the session of this sign-in. */
public class MiAccountInfo {
    private final String uid;
    private final String sessionId;

    public MiAccountInfo(String uid, String sessionId) {
        this.uid = uid;
        this.sessionId = sessionId;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }
}
