/*
 * Call start before the work and end after it on the same instance; end only waits and never cuts
 * the work short.
 */
package com.mellevia.sdk.utils;

/**
 * 最短耗时计时器：start 记下开始时间，end 在不足最短时长时睡眠补足。
 * Used on a background thread, so a step such as init never finishes faster than the given time.
 */
public class ManualTimer {

    private final long minDuration;
    private long startTime;

    /**
     * @param minDuration 最短时长，毫秒
     */
    public ManualTimer(long minDuration) {
        this.minDuration = minDuration;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Blocks until at least minDuration has passed since start.
     */
    public void end() {
        // With minDuration 1500 and 400 ms elapsed, it sleeps 1100. If start was never called,
        // startTime is 0, left is negative and end returns at once.
        long left = minDuration - (System.currentTimeMillis() - startTime);
        if (left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the flag is restored for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }
}
