/*
 * Keeps one static send time in epoch milliseconds, shared by every dialog in the process, which
 * the resend countdowns measure against.
 */
package com.mellevia.sdk.moduel.phone;

/**
*   存储发送验证码的时间
 *   用作60秒倒计时
*/
public class MsgCountDown {

    private static long lastSendMsgTime = 0;


    /**
     * Zero puts the elapsed time far past 59 seconds, so a dialog reading it would show resend as
     * ready.
     */
    public static void reset(){
        lastSendMsgTime = 0;
    }

    public static void setCurrentTime(){
        lastSendMsgTime = System.currentTimeMillis();
    }

    public static long getLastTime() {
        return lastSendMsgTime;
    }
}
