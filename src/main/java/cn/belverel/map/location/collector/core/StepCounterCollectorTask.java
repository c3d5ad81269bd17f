/*
 * Step counter collector: Sensor.TYPE_STEP_COUNTER reports the total steps since the last reboot
 * in values[0], and the shared SensorCollectorTask delivers each report to the listener. A missing
 * listener or config becomes null and gets a default in initilazeCollector; a device without the
 * sensor fails there.
 */
package cn.belverel.map.location.collector.core;

import android.content.Context;
import android.hardware.Sensor;

import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.listener.SensorCollectorResultListener;

final class StepCounterCollectorTask extends SensorCollectorTask {

    public StepCounterCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener, CollectorConfig collectorConfig) {
        super(context, sensorCollectorResultListener, collectorConfig);
    }

    public StepCounterCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener) {
        super(context, sensorCollectorResultListener, null);
    }

    public StepCounterCollectorTask(Context context, CollectorConfig collectorConfig) {
        super(context, null, collectorConfig);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_STEP_COUNTER;
    }
}
