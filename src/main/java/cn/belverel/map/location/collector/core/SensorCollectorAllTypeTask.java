/*
 * Sensor collector whose getSensorType returns Sensor.TYPE_GYROSCOPE, so SensorCollectorTask looks
 * up, registers and reports only the default gyroscope, with one SensorDataResult per event.
 * Constructors pass null for an absent listener or config, and initilazeCollector later replaces
 * these with the default listener and a default-built CollectorConfig.
 */
package cn.belverel.map.location.collector.core;

import android.content.Context;
import android.hardware.Sensor;

import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.listener.SensorCollectorResultListener;

final class SensorCollectorAllTypeTask extends SensorCollectorTask {

    public SensorCollectorAllTypeTask(Context context, SensorCollectorResultListener sensorCollectorResultListener, CollectorConfig collectorConfig) {
        super(context, sensorCollectorResultListener, collectorConfig);
    }

    public SensorCollectorAllTypeTask(Context context, SensorCollectorResultListener sensorCollectorResultListener) {
        super(context, sensorCollectorResultListener, null);
    }

    public SensorCollectorAllTypeTask(Context context, CollectorConfig collectorConfig) {
        super(context, null, collectorConfig);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_GYROSCOPE;
    }
}
