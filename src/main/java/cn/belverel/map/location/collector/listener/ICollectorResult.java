package cn.belverel.map.location.collector.listener;

/**
 * Shared failure callback. scanId is the task id, and faied_id is the collector's numeric failure
 * code.
 */
public interface ICollectorResult {
    public void onFailed(final String scanId,final int faied_id, String message);
}
