package cn.belverel.map.location.task.core;

/**
 * Runs collection work, such as a location round, in the background.
 */
public class NexdCollectionAsyncTask {

    public static void execute(Runnable runnable) {
        TaskExecutor.startAllowingLoss(runnable);
    }
}
