/*
 * Default sensor listener that logs each reading's sensor name and all its values, and logs fixed
 * lines for accuracy changes and failures.
 */
package cn.belverel.map.location.collector.listener;

import android.hardware.Sensor;

import cn.belverel.map.location.collector.bean.SensorDataResult;
import cn.belverel.map.location.utils.Log;

final class DefaultSensorCollectorResultListener implements SensorCollectorResultListener {
    @Override
    public void onSuccess(String scanId, SensorDataResult sensorDataResult) {
        // Values are joined in order, each followed by " ##  ": [1.0, 2.5] gives "1.0 ##  2.5 ##
        // ". getValues() must not return null.
        String values = "";
        final int len = sensorDataResult.getValues().length;
        for (int i = 0; i < len; i++) {
            values = values + sensorDataResult.getValues()[i] + " ##  ";
        }
        Log.d(DefaultSensorCollectorResultListener.class.getSimpleName(), "\n" +
                "sensorName == " + sensorDataResult.getSensorName() + "\n sensorValues == " + values);
    }

    @Override
    public void onAccuracyChanged(String scanId, Sensor sensor, int accuracy) {
        Log.d(DefaultSensorCollectorResultListener.class.getSimpleName(), "## onAccuracyChanged");

    }

    @Override
    public void onFailed(String scanId, int failed_id, String message) {
        Log.d(DefaultSensorCollectorResultListener.class.getSimpleName(), "## onFailed");
    }
}
