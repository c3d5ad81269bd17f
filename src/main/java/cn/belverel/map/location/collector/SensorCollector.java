/*
 * Abstract collector base that keeps a sensor result listener. Unlike the Bluetooth and WiFi
 * bases, both constructors are open to subclasses, and the two-argument one leaves the listener
 * null.
 */
package cn.belverel.map.location.collector;

import android.content.Context;

import cn.belverel.map.location.collector.listener.SensorCollectorResultListener;

public abstract class SensorCollector extends Collector {

    protected SensorCollectorResultListener sensorCollectorResultListener;


    protected SensorCollector(Context context, CollectorConfig collectorConfig) {
        super(context, collectorConfig);
    }

    protected SensorCollector(Context context, SensorCollectorResultListener sensorCollectorResultListener, CollectorConfig collectorConfig) {
        super(context, collectorConfig);
        this.sensorCollectorResultListener = sensorCollectorResultListener;
    }

}
