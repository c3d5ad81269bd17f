/*
 * Gyroscope collector: SensorCollectorTask does the registration and event conversion, and this
 * subclass only names Sensor.TYPE_GYROSCOPE, angular speed in rad/s around three axes.
 * Constructors missing the listener or the config pass null, which initilazeCollector replaces
 * with defaults.
 */
package cn.belverel.map.location.collector.core;

import android.content.Context;
import android.hardware.Sensor;

import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.listener.SensorCollectorResultListener;

final class GyroscopeCollectorTask extends SensorCollectorTask {

    public GyroscopeCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener, CollectorConfig collectorConfig) {
        super(context, sensorCollectorResultListener, collectorConfig);
    }

    public GyroscopeCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener) {
        super(context, sensorCollectorResultListener, null);
    }

    public GyroscopeCollectorTask(Context context, CollectorConfig collectorConfig) {
        super(context, null, collectorConfig);
    }

    /**
     * Read once in initilazeCollector; a device without a gyroscope fails there with code 6.
     */
    @Override
    protected int getSensorType() {
        return Sensor.TYPE_GYROSCOPE;
    }
}
