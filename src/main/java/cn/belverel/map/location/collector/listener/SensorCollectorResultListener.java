/*
 * Callback contract for sensor collection: one result per reading, accuracy changes with the
 * Sensor involved, and the shared onFailed.
 */
package cn.belverel.map.location.collector.listener;

import android.hardware.Sensor;

import cn.belverel.map.location.collector.bean.SensorDataResult;

public interface SensorCollectorResultListener extends ICollectorResult {
    public void onSuccess(String scanId, SensorDataResult sensorDataResult);
    public void onAccuracyChanged(String scanId,Sensor sensor, int accuracy);
}
