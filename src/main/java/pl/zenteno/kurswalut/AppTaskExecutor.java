/*
 * Provides one process-wide TaskExecutor that hands disk-IO work and main-thread posts to a
 * replaceable delegate, which starts as a DefaultTaskExecutor. The static helpers and the two
 * static Executor fields all go through getInstance, so code that takes a plain Executor can be
 * given mainThreadExecutor or ioExecutor and still reach that same delegate.
 */
package pl.zenteno.kurswalut;

import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.Executor;

public class AppTaskExecutor extends TaskExecutor {

    public static volatile AppTaskExecutor instance;
    /**
     * Wraps runOnMainThread as a plain Executor, so each execute call resolves the singleton and
     * its current delegate at call time.
     */
    public static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(final Runnable runnable) {
            AppTaskExecutor.runOnMainThread(runnable);
        }
    };
    public static final Executor ioExecutor = new Executor() {
        @Override
        public void execute(final Runnable runnable) {
            AppTaskExecutor.runOnIoThread(runnable);
        }
    };
    public final TaskExecutor defaultTaskExecutor = new DefaultTaskExecutor();
    /**
     * Each override reads this field on every call, so assigning another TaskExecutor here
     * reroutes all later work. defaultTaskExecutor keeps the initial delegate so it can be put
     * back.
     */
    public TaskExecutor taskExecutor = defaultTaskExecutor;

    /**
     * Returns an instance of the {@link AppTaskExecutor}.
     *
     * @return The singleton.
     */
    public static AppTaskExecutor getInstance() {
        // Double-checked locking: the volatile field lets the fast path skip the lock once it is
        // set. The second null check inside the lock stops two threads that both passed the first
        // check from creating two instances.
        if (instance != null) {
            return instance;
        }
        synchronized (AppTaskExecutor.class) {
            if (instance == null) {
                instance = new AppTaskExecutor();
            }
        }
        return instance;
    }

    /**
     * Posts a runnable to the MAIN THREAD.
     *
     * @param r The runnable.
     */
    public static void runOnMainThread(final Runnable r) {
        AppTaskExecutor.getInstance().postToMainThread(r);
    }

    /**
     * Posts a runnable to an IO THREAD.
     *
     * @param r The runnable.
     */
    public static void runOnIoThread(final Runnable r) {
        AppTaskExecutor.getInstance().executeOnDiskIO(r);
    }

    /**
     * Returns an IO executor.
     */
    public static Executor getIoExecutor() {
        return ioExecutor;
    }

    @Override
    public void executeOnDiskIO(final Runnable runnable) {
        taskExecutor.executeOnDiskIO(runnable);
    }

    @Override
    public boolean isMainThread() {
        return taskExecutor.isMainThread();
    }

    @Override
    public void postToMainThread(final Runnable runnable) {
        taskExecutor.postToMainThread(runnable);
    }
}
