/*
 * Runs work off the main thread on one shared cached pool, which creates threads on demand and
 * reuses idle ones, so submitted tasks may run in parallel and in no set order.
 */
package com.mellevia.sdk.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程执行器：把耗时任务放到主线程之外运行。
 */
public class ExeOperator {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * 在后台线程执行 runnable
     */
    public static void runOnThread(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
