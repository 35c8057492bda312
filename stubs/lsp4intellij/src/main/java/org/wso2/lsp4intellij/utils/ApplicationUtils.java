// Stand-in of lsp4intellij: the thread pool that starts language servers.
package org.wso2.lsp4intellij.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApplicationUtils {
    private static ExecutorService pool = newPool();

    private ApplicationUtils() {}

    private static ExecutorService newPool() {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "lsp4intellij-pool");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Runs tasks on this class's own daemon pool, not on the IDE's pooled threads as lsp4intellij
     * does.
     */
    public static synchronized void pooledThreadExecute(Runnable task) { pool.execute(task); }

    public static synchronized void restartPool() {
        pool.shutdownNow();
        pool = newPool();
    }
}
