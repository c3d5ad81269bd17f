/*
 * Builds collector objects behind the abstract collector types, so callers get a Wi-Fi, Bluetooth,
 * baseband or sensor collector without naming a concrete task class. The Wi-Fi, Bluetooth and
 * baseband methods each construct a new task from the given context, listener and config. The
 * sensor method picks a SensorCollectorTask subclass from an android.hardware.Sensor type
 * constant. For those sensor tasks, the SensorManager and Sensor are looked up only in
 * initilazeCollector, so that call must return true before startCollector is used.
 */
package cn.belverel.map.location.collector.core;

import android.content.Context;
import android.hardware.Sensor;
import android.util.Log;

import cn.belverel.map.location.collector.BasebandCollector;
import cn.belverel.map.location.collector.BluetoothCollector;
import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.SensorCollector;
import cn.belverel.map.location.collector.WifiCollector;
import cn.belverel.map.location.collector.listener.BasebandCollectorResultListener;
import cn.belverel.map.location.collector.listener.BluetoothCollrctorResultListener;
import cn.belverel.map.location.collector.listener.SensorCollectorResultListener;
import cn.belverel.map.location.collector.listener.WifiCollectorResultListener;

public final class CollectorTaskFactory {

    public static WifiCollector getWifiCollectorTask(Context context, WifiCollectorResultListener wifiCollectorResultListener, CollectorConfig collectorConfig) {
        return new WifiCollectorTask(context, wifiCollectorResultListener, collectorConfig);
    }

    public static BluetoothCollector getBluetoothCollectorTask(Context context, BluetoothCollrctorResultListener bluetoothCollrctorResultListener, CollectorConfig collectorConfig) {
        return new BluetoothCollectorTask(context, bluetoothCollrctorResultListener, collectorConfig);
    }

    /**
     * The baseband task constructor takes the config before the listener, unlike the Wi-Fi and
     * Bluetooth tasks; this method keeps the factory's own parameter order the same as its
     * siblings and swaps them only in the constructor call.
     */
    public static BasebandCollector getBasebandCollectorTask(Context context, BasebandCollectorResultListener basebandCollectorResultListener, CollectorConfig collectorConfig) {
        return new BasebandCollectorTask(context, collectorConfig, basebandCollectorResultListener);
    }

    /**
     * Maps the type constant to one of nine subclasses, each of which asks getDefaultSensor for
     * that same type. A constant outside these cases, for example Sensor.TYPE_PROXIMITY, falls to
     * default, logs an error and returns null, so callers must check the result before calling
     * initilazeCollector on it.
     */
    public static SensorCollector getSensorCollectorTask(int sensor_type, Context context, SensorCollectorResultListener sensorCollectorResultListener, CollectorConfig collectorConfig) {
        SensorCollector sensorCollector = null;
        switch (sensor_type) {
            case Sensor.TYPE_ACCELEROMETER:
                sensorCollector = new AccelerometerSensorCollectorTask(context, sensorCollectorResultListener, collectorConfig);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                sensorCollector = new MagneticFieldCollectorTask(context, sensorCollectorResultListener, collectorConfig);
                break;
            // TYPE_ORIENTATION is deprecated in the Android API, so getDefaultSensor may find no
            // sensor for it, and initilazeCollector then reports failure.
            case Sensor.TYPE_ORIENTATION:

                sensorCollector = new OrientationCollectorTask(context, sensorCollectorResultListener, collectorConfig);
                break;
            case Sensor.TYPE_GYROSCOPE:
                sensorCollector = new GyroscopeCollectorTask(context, sensorCollectorResultListener, collectorConfig);
                break;
            case Sensor.TYPE_STEP_COUNTER:
                sensorCollector = new StepCounterCollectorTask(context, sensorCollectorResultListener, collectorConfig);
                break;
            case Sensor.TYPE_STEP_DETECTOR:
                sensorCollector = new StepDetectorCollectorTask(context, sensorCollectorResultListener, collectorConfig);
                break;
            case Sensor.TYPE_GRAVITY:
                sensorCollector = new GravitySensorCollectorTask(context, sensorCollectorResultListener, collectorConfig);
                break;
            case Sensor.TYPE_LINEAR_ACCELERATION:
                sensorCollector = new LinearAccelerationCollectorTask(context, sensorCollectorResultListener, collectorConfig);
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                sensorCollector = new RotationVectorCollectorTask(context, sensorCollectorResultListener, collectorConfig);
                break;
            default:
                Log.e("SensorTaskFactory", "不支持的传感器类型！");
                break;
        }
        return sensorCollector;
    }
}
