/*
 * Orientation collector: SensorCollectorTask handles setup, registration and reporting, while this
 * class selects Sensor.TYPE_ORIENTATION, which gives azimuth, pitch and roll in degrees. That type
 * is deprecated in the Android API, so getDefaultSensor may return null, and initilazeCollector
 * then reports failure.
 */
package cn.belverel.map.location.collector.core;

import android.content.Context;
import android.hardware.Sensor;

import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.listener.SensorCollectorResultListener;

final class OrientationCollectorTask extends SensorCollectorTask {

    public OrientationCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener, CollectorConfig collectorConfig) {
        super(context, sensorCollectorResultListener, collectorConfig);
    }

    /**
     * The config passed here is null; a default CollectorConfig is built in initilazeCollector.
     */
    public OrientationCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener) {
        super(context, sensorCollectorResultListener, null);
    }

    public OrientationCollectorTask(Context context, CollectorConfig collectorConfig) {
        super(context, null, collectorConfig);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_ORIENTATION;
    }
}
