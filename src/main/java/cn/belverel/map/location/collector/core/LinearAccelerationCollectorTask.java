/*
 * Linear acceleration collector: the inherited task logic registers for
 * Sensor.TYPE_LINEAR_ACCELERATION, which is acceleration with gravity removed, and converts each
 * reading into a SensorDataResult. The two-argument constructors pass null for the missing
 * listener or config, and initilazeCollector substitutes the default listener or a default-built
 * CollectorConfig.
 */
package cn.belverel.map.location.collector.core;

import android.content.Context;
import android.hardware.Sensor;

import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.listener.SensorCollectorResultListener;

final class LinearAccelerationCollectorTask extends SensorCollectorTask {

    public LinearAccelerationCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener, CollectorConfig collectorConfig) {
        super(context, sensorCollectorResultListener, collectorConfig);
    }

    public LinearAccelerationCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener) {
        super(context, sensorCollectorResultListener, null);
    }

    public LinearAccelerationCollectorTask(Context context, CollectorConfig collectorConfig) {
        super(context, null, collectorConfig);
    }
    @Override
    protected int getSensorType() {
        return Sensor.TYPE_LINEAR_ACCELERATION;
    }
}
