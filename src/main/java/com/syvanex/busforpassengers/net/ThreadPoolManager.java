/*
 * Every instance uses one process-wide fixed pool of four threads, which start creates lazily and
 * nothing here shuts down. addAsyncTask needs start to have run first, because pool is null until
 * then.
 */
package com.syvanex.busforpassengers.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求线程池：所有页面共用一个线程池，start可重复调用。
 */
public class ThreadPoolManager {
    private static final int POOL_SIZE = 4;
    private static ExecutorService pool = null;

    public void start() {
        // Locking on the class means concurrent first calls still create only one pool; every
        // later call does nothing.
        synchronized (ThreadPoolManager.class) {
            if (pool == null) {
                pool = Executors.newFixedThreadPool(POOL_SIZE);
            }
        }
    }

    /**
     * 入队时记下请求的地址与参数，之后同一个任务对象可以再用于下一个请求。
     */
    public void addAsyncTask(ThreadPoolTaskData task) {
        // At most four tasks run at once; any further tasks wait in the pool's queue.
        pool.execute(task.newRequest());
    }
}
