/*
 * Callback that receives the id of a timer task.
 */
package cn.belverel.map.location.collector.listener;

public interface TimerTaskListener {
    public void timerTaskCallback(String taskId);
}
