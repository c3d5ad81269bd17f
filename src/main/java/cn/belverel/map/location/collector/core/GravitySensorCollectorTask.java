/*
 * Gravity collector: binds the shared SensorCollectorTask registration and event handling to
 * Sensor.TYPE_GRAVITY, the gravity vector in m/s² on three axes. It adds no state, and its three
 * constructors differ only in whether they accept the listener, the config or both.
 */
package cn.belverel.map.location.collector.core;

import android.content.Context;
import android.hardware.Sensor;

import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.listener.SensorCollectorResultListener;

class GravitySensorCollectorTask extends SensorCollectorTask{

    public GravitySensorCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener, CollectorConfig collectorConfig) {
        super(context, sensorCollectorResultListener, collectorConfig);
    }

    public GravitySensorCollectorTask(Context context, CollectorConfig collectorConfig) {
        super(context, null, collectorConfig);
    }

    /**
     * Passing null for the config is allowed because initilazeCollector substitutes a
     * default-built CollectorConfig.
     */
    public GravitySensorCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener) {
        super(context, sensorCollectorResultListener, null);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_GRAVITY;
    }
}
