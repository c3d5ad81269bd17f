/*
 * Magnetic field collector built on SensorCollectorTask. Its only behaviour is returning
 * Sensor.TYPE_MAGNETIC_FIELD, readings in microtesla on three axes, so the base looks up that
 * default sensor. Constructors without a listener or config leave that value null until
 * initilazeCollector fills in defaults.
 */
package cn.belverel.map.location.collector.core;

import android.content.Context;
import android.hardware.Sensor;

import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.listener.SensorCollectorResultListener;

final class MagneticFieldCollectorTask extends SensorCollectorTask {

    public MagneticFieldCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener, CollectorConfig collectorConfig) {
        super(context, sensorCollectorResultListener, collectorConfig);
    }

    public MagneticFieldCollectorTask(Context context, CollectorConfig collectorConfig) {
        super(context, null, collectorConfig);
    }

    public MagneticFieldCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener) {
        super(context, sensorCollectorResultListener, null);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_MAGNETIC_FIELD;
    }
}
