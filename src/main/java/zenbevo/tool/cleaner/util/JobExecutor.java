package zenbevo.tool.cleaner.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background jobs on a shared pool whose idle threads end after a minute.
 */
public class JobExecutor implements Executor {
    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

    public static JobExecutor newInstance() {
        return new JobExecutor();
    }

    @Override
    public void execute(Runnable command) {
        THREAD_POOL.execute(command);
    }
}
