/*
 * Lets subclasses implement a no-argument doInBackgroundSafely; the final varargs override ignores
 * any passed parameters and delegates to it.
 */
package cn.belverel.map.location.task.core;

/**
 * 这个异步任务不需要实现 doInBackground方法，适用于大部分情况
 */
public abstract class SimpleSafeTask<T> extends SafeTask<Object, Object, T> {

    protected abstract T doInBackgroundSafely() throws Exception;

    @Override
    protected final T doInBackgroundSafely(Object... params) throws Exception {
        return doInBackgroundSafely();
    }
}
