/*
 * Abstract collector base that keeps a Bluetooth result listener for subclasses.
 */
package cn.belverel.map.location.collector;

import android.content.Context;

import cn.belverel.map.location.collector.listener.BluetoothCollrctorResultListener;

public abstract class BluetoothCollector extends Collector {

    protected BluetoothCollrctorResultListener bluetoothCollrctorResultListener;

    /**
     * Private, so subclasses have to go through the three-argument constructor that takes a
     * listener.
     */
    private BluetoothCollector(Context context, CollectorConfig collectorConfig) {
        super(context, collectorConfig);
    }

    protected BluetoothCollector(Context context, BluetoothCollrctorResultListener bluetoothCollrctorResultListener, CollectorConfig collectorConfig) {
        super(context, collectorConfig);
        this.bluetoothCollrctorResultListener = bluetoothCollrctorResultListener;
    }


}
