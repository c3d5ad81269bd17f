package cn.belverel.map.location.task.core;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's background work. Each task gets a pooled thread of its own, so a task that
 * sleeps holds up no other; the scheduler only waits out delays and hands tasks on.
 */
public class TaskExecutor {

    private static final ThreadFactory DAEMON_THREADS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "nexd-task");
            thread.setDaemon(true);
            return thread;
        }
    };
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(DAEMON_THREADS);
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(DAEMON_THREADS);

    public static void startAllowingLoss(Runnable runnable) {
        WORKERS.execute(runnable);
    }

    public static void startDelayedTask(final SafeTask<?, ?, ?> task, long delay, TimeUnit unit) {
        SCHEDULER.schedule(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }, delay, unit);
    }

    /**
     * Runs the runnable after delay ms and then every period ms, until the returned Timer is
     * cancelled.
     */
    public static Timer startTimerTask(final Runnable runnable, long delay, long period) {
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runnable.run();
            }
        }, delay, period);
        return timer;
    }
}
