/*
 * Abstract collector base that keeps a WiFi result listener for subclasses.
 */
package cn.belverel.map.location.collector;

import android.content.Context;

import cn.belverel.map.location.collector.listener.WifiCollectorResultListener;

public abstract class WifiCollector extends Collector {

    protected WifiCollectorResultListener wifiCollectorResultListener;

    /**
     * Private, so subclasses have to go through the three-argument constructor that takes a
     * listener.
     */
    private WifiCollector(Context context, CollectorConfig collectorConfig) {
        super(context, collectorConfig);
    }

    protected WifiCollector(Context context, WifiCollectorResultListener wifiCollectorResultListener, CollectorConfig collectorConfig) {
        super(context, collectorConfig);
        this.wifiCollectorResultListener = wifiCollectorResultListener;
    }

}
