/*
 * Singleton wrapping a fixed pool of three threads, where extra tasks wait in its queue. shutdown
 * detaches this instance and stops its pool, so the next getInstance builds a new pool.
 */
package com.minetro.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 后台任务线程池；shutdown 之后再取实例会得到新的线程池
public class TaskExecutor {
    private static TaskExecutor instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void shutdown() {
        synchronized (TaskExecutor.class) {
            // This check keeps an old instance's shutdown from clearing a newer instance.
            if (instance == this) {
                instance = null;
            }
        }
        // shutdownNow interrupts running tasks and drops queued ones.
        executor.shutdownNow();
    }
}
