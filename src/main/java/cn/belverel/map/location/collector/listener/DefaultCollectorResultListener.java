/*
 * Factory for the default listener of each collector type; every call returns a new instance, so
 * callers never share a default listener.
 */
package cn.belverel.map.location.collector.listener;

public class DefaultCollectorResultListener {

    /**
     * WifiCollectorTask.initilazeCollector calls this when no listener was supplied.
     */
    public static WifiCollectorResultListener getWifiDefaultCollectorResultListener() {
        return new DefaultWifiCollectorListener();
    }


    public static BluetoothCollrctorResultListener getBluetoothDefaultCollectorResultListener() {
        return new DefaultBluetoothCollectorResultListener();
    }

    public static SensorCollectorResultListener getSensorDefaultCollectorResultListener() {
        return new DefaultSensorCollectorResultListener();
    }

    public static BasebandCollectorResultListener getBasebandCollectorResultListener() {
        return new DefaultBasebandCollectorResultListener();
    }


}
