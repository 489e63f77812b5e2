/*
 * Queues a runnable onto the main looper; it runs later, even when post is called from the main
 * thread itself.
 */
package com.mellevia.sdk.base;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程执行器：把任务投递到主线程运行。
 */
public class UIHandler {

    /**
     * 在主线程执行 runnable
     */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
