/*
 * Step detector collector: with Sensor.TYPE_STEP_DETECTOR, Android fires one event per detected
 * step with values[0] equal to 1.0, and SensorCollectorTask turns each event into a
 * SensorDataResult. It is public, unlike its sibling tasks, which lets code outside this package
 * construct it; a null listener or config gets a default in initilazeCollector.
 */
package cn.belverel.map.location.collector.core;

import android.content.Context;
import android.hardware.Sensor;

import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.listener.SensorCollectorResultListener;

/**
 * 步行检测（非计步器）
 */
public class StepDetectorCollectorTask extends SensorCollectorTask{

    public StepDetectorCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener, CollectorConfig collectorConfig) {
        super(context, sensorCollectorResultListener, collectorConfig);
    }

    public StepDetectorCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener) {
        super(context, sensorCollectorResultListener, null);
    }

    public StepDetectorCollectorTask(Context context, CollectorConfig collectorConfig) {
        super(context, null, collectorConfig);
    }

    @Override
    protected int getSensorType() {
        return Sensor.TYPE_STEP_DETECTOR;
    }
}
