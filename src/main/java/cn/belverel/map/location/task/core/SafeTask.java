package cn.belverel.map.location.task.core;

import cn.belverel.map.location.utils.Log;

/**
 * A background task whose work runs off the calling thread; whatever the work throws is caught
 * and logged, so it never reaches the app.
 */
public abstract class SafeTask<Params, Progress, Result> implements Runnable {

    private Params[] params;

    protected abstract Result doInBackgroundSafely(Params... params) throws Exception;

    @SafeVarargs
    public final void execute(Params... params) {
        this.params = params;
        TaskExecutor.startAllowingLoss(this);
    }

    /**
     * Runs the work on the current thread with the parameters given to execute.
     */
    @Override
    public void run() {
        try {
            doInBackgroundSafely(params);
        } catch (Throwable e) {
            Log.e(getClass().getSimpleName(), android.util.Log.getStackTraceString(e));
        }
    }
}
