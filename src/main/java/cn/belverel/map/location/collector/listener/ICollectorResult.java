package cn.belverel.map.location.collector.listener;

/**
 * Shared failure callback. scanId is the task id, and failed_id is the collector's numeric failure
 * code.
 */
public interface ICollectorResult {
    public void onFailed(final String scanId,final int failed_id, String message);
}
