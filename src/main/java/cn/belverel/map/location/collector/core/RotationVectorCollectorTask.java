/*
 * Rotation vector collector: returns Sensor.TYPE_ROTATION_VECTOR, so the shared
 * SensorCollectorTask registers for the device's rotation vector and reports each event as a
 * SensorDataResult. Each constructor forwards the context plus the listener, the config or both,
 * using null for whichever is absent; initilazeCollector supplies defaults for those.
 */
package cn.belverel.map.location.collector.core;

import android.content.Context;
import android.hardware.Sensor;

import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.listener.SensorCollectorResultListener;

final class RotationVectorCollectorTask extends SensorCollectorTask {

    public RotationVectorCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener, CollectorConfig collectorConfig) {
        super(context, sensorCollectorResultListener, collectorConfig);
    }

    public RotationVectorCollectorTask(Context context, CollectorConfig collectorConfig) {
        super(context, null, collectorConfig);
    }

    public RotationVectorCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener) {
        super(context, sensorCollectorResultListener, null);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_ROTATION_VECTOR;
    }
}
