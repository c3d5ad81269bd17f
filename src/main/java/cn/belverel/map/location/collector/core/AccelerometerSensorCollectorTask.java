/*
 * Ties the generic sensor collector to the accelerometer. The superclass does the collecting, and
 * this class only supplies the sensor type through getSensorType. Each constructor passes
 * whichever of listener or config it lacks as null.
 */
package cn.belverel.map.location.collector.core;

import android.content.Context;
import android.hardware.Sensor;

import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.listener.SensorCollectorResultListener;

//Accelerometer sensor task
final class AccelerometerSensorCollectorTask extends SensorCollectorTask {

    public AccelerometerSensorCollectorTask(Context context,
                                            SensorCollectorResultListener sensorCollectorResultListener,
                                            CollectorConfig collectorConfig) {
        super(context, sensorCollectorResultListener, collectorConfig);
    }

    public AccelerometerSensorCollectorTask(Context context, CollectorConfig collectorConfig) {
        super(context, null, collectorConfig);
    }

    public AccelerometerSensorCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener) {
        super(context, sensorCollectorResultListener, null);
    }

    @Override
    protected int getSensorType() {
        // The superclass asks for this value to pick the sensor.
        return Sensor.TYPE_ACCELEROMETER;
    }
}
