/*
 * Abstract collector base that adds a baseband result listener for subclasses.
 */
package cn.belverel.map.location.collector;

import android.content.Context;

import cn.belverel.map.location.collector.listener.BasebandCollectorResultListener;

public abstract class BasebandCollector extends Collector {

    protected BasebandCollectorResultListener basebandCollectorResultListener;

    /**
     * Leaves the listener null, so a subclass built this way has to assign it before use.
     */
    protected BasebandCollector(Context context, CollectorConfig collectorConfig) {
        super(context, collectorConfig);
    }

    protected BasebandCollector(Context context, BasebandCollectorResultListener basebandCollectorResultListener, CollectorConfig collectorConfig) {
        super(context, collectorConfig);
        this.basebandCollectorResultListener = basebandCollectorResultListener;
    }

}
