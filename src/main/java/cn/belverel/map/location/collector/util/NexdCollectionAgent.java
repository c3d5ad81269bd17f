/*
 * Runs a single agent that starts Android collectors for Wi-Fi, Bluetooth, cellular baseband and
 * nine sensor types, and hands their results to the listeners the caller registered. A caller sets
 * a context, which is required, and optionally a CollectorConfig and listeners, then calls
 * startCollection. Each collector reports to a private relay listener, and the relay looks up the
 * registered listener only when a callback arrives. startCollection also starts a UserIdUtils
 * task-id timer. On each tick of that timer, the scan id and user id are passed to
 * ActiveModeDataUtil before it handles its data. stopCollection stops all twelve collector
 * wrappers that exist and the timer.
 */
package cn.belverel.map.location.collector.util;

import android.content.Context;
import android.hardware.Sensor;

import com.jakewharton.disklrucache.DiskLruCache;
import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.CollectorWrap;
import cn.belverel.map.location.collector.UserIdUtils;
import cn.belverel.map.location.collector.bean.BasebandDataResult;
import cn.belverel.map.location.collector.bean.BluetoothDataResult;
import cn.belverel.map.location.collector.bean.SensorDataResult;
import cn.belverel.map.location.collector.bean.WifiDataResult;
import cn.belverel.map.location.collector.core.CollectorTaskFactory;
import cn.belverel.map.location.collector.listener.BasebandCollectorResultListener;
import cn.belverel.map.location.collector.listener.BluetoothCollrctorResultListener;
import cn.belverel.map.location.collector.listener.SensorCollectorResultListener;
import cn.belverel.map.location.collector.listener.TimerTaskListener;
import cn.belverel.map.location.collector.listener.WifiCollectorResultListener;
import cn.belverel.map.location.utils.Log;

import java.util.List;

public class NexdCollectionAgent {

    private DiskLruCache diskLruCache;
    private CollectorConfig collectorConfig;
    private Context context;
    /**
     * Listeners supplied by the caller; while one is null, the matching relay drops its results.
     */
    private WifiCollectorResultListener wifiCollectorResultListener;
    private BluetoothCollrctorResultListener bluetoothCollectorResultListener;
    private SensorCollectorResultListener sensorCollectorResultListener;
    private BasebandCollectorResultListener basebandCollectorResultListener;
    /**
     * Collector handles kept so stopCollection can stop them; each stays null until
     * configCollector creates it for an enabled flag, and stays assigned after stopping.
     */
    private CollectorWrap wifiCollector;
    private CollectorWrap bluetoothCollector;
    private CollectorWrap accelerometerSensorCollector;
    private CollectorWrap stepCounterCollector;
    private CollectorWrap gravitySensorCollector;
    private CollectorWrap gyroscopeCollector;
    private CollectorWrap linearAccelerationCollector;
    private CollectorWrap magneticFieldCollector;
    private CollectorWrap orientationCollector;
    private CollectorWrap stepDetectorCollector;
    private CollectorWrap rotationVectorCollector;
    private CollectorWrap basebandCollector;
    /**
     * Starts empty; while it is empty, getUserId always delegates to UserIdUtils.
     */
    private String userId = "";

    /**
     * Instances come only from SingletonHolder.
     */
    private NexdCollectionAgent() {}

    /**
     * Once destory has run, the next call creates a new instance.
     */
    public static NexdCollectionAgent getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The relay listener reads this field at callback time, so a listener set after
     * startCollection still receives later results.
     */
    public void setWifiCollectorResultListener(WifiCollectorResultListener wifiCollectorResultListener) {
        this.wifiCollectorResultListener = wifiCollectorResultListener;
    }

    public void setBluetoothCollectorResultListener(BluetoothCollrctorResultListener bluetoothCollectorResultListener) {
        this.bluetoothCollectorResultListener = bluetoothCollectorResultListener;
    }

    public void setSensorCollectorResultListener(SensorCollectorResultListener sensorCollectorResultListener) {
        this.sensorCollectorResultListener = sensorCollectorResultListener;
    }

    public void setBasebandCollectorResultListener(BasebandCollectorResultListener basebandCollectorResultListener) {
        this.basebandCollectorResultListener = basebandCollectorResultListener;
    }

    /**
     * Read only inside startCollection, so a config change takes effect at the next start; null
     * there is replaced by the builder's default.
     */
    public void setCollectorConfig(CollectorConfig collectorConfig) {
        this.collectorConfig = collectorConfig;
    }

    /**
     * Must be non-null before startCollection; the timer callback also uses this stored context
     * for the user id lookup.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns "" only when both the argument and the stored context are null. While the cached
     * user id is empty, the lookup goes to UserIdUtils with the argument context, or the stored
     * one when the argument is null.
     */
    public String getUserId(Context context) {
        // For example, getUserId(null) with a stored context set passes the check and the lookup
        // uses the stored context.
        if ((null == context) & (null == this.context)) {
            return "";
        }
        return "".equals(userId) ? UserIdUtils.getInstance().getUserId(context == null ? this.context : context) : userId;
    }

    /**
     * Order matters. checkParameter runs first so a missing config is replaced by the default
     * before configCollector reads its flags, and the collectors of an earlier start are stopped
     * before new ones replace them. The timer listener is installed before startTaskId so no task
     * id callback is missed. Throws IllegalArgumentException when no context was set.
     */
    public void startCollection() throws IllegalAccessException {
        checkParameter();
        stopCollection();
        configCollector();
        UserIdUtils.getInstance().setTimerTaskListener(new NexdTimerTaskListener());
        UserIdUtils.getInstance().startTaskId(collectorConfig, context);
    }

    /**
     * This only drops the holder's reference. Collectors and the UserIdUtils task started through
     * this instance keep running unless stopCollection was called on it, and the next getInstance
     * returns an agent with no context, config or listeners.
     */
    public void destory() {
        SingletonHolder.destory();
    }

    /**
     * The null checks let this run before any start; a wrapper is only stopped, not cleared.
     */
    public void stopCollection() {
        if (wifiCollector != null) {
            wifiCollector.stopCollector();
        }
        if (bluetoothCollector != null) {
            bluetoothCollector.stopCollector();
        }
        if (accelerometerSensorCollector != null) {
            accelerometerSensorCollector.stopCollector();
        }
        if (stepCounterCollector != null) {
            stepCounterCollector.stopCollector();
        }
        if (gravitySensorCollector != null) {
            gravitySensorCollector.stopCollector();
        }
        if (gyroscopeCollector != null) {
            gyroscopeCollector.stopCollector();
        }
        if (linearAccelerationCollector != null) {
            linearAccelerationCollector.stopCollector();
        }
        if (magneticFieldCollector != null) {
            magneticFieldCollector.stopCollector();
        }
        if (orientationCollector != null) {
            orientationCollector.stopCollector();
        }
        if (rotationVectorCollector != null) {
            rotationVectorCollector.stopCollector();
        }
        if (stepDetectorCollector != null) {
            stepDetectorCollector.stopCollector();
        }
        if (basebandCollector != null) {
            basebandCollector.stopCollector();
        }
        // Runs on every call, even when no collector was created.
        UserIdUtils.getInstance().stopTaskId();
    }

    /**
     * Each enabled flag gets a fresh wrapper built by CollectorTaskFactory with a new relay
     * listener, and the wrapper is started at once. When sensors are enabled, all nine sensor
     * types start together and all of them relay to the one registered sensor listener.
     */
    private void configCollector() {
        if (collectorConfig.wifi_available) {
            wifiCollector = new CollectorWrap(CollectorTaskFactory.getWifiCollectorTask(context, new DefaultWifiCollectorListener(), collectorConfig));
            wifiCollector.startCollector();
        }
        if (collectorConfig.bluetooth_available) {
            bluetoothCollector = new CollectorWrap(CollectorTaskFactory.getBluetoothCollectorTask(context, new DefaultBluetoothCollectorResultListener(), collectorConfig));
            bluetoothCollector.startCollector();
        }
        if (collectorConfig.baseband_available) {
            basebandCollector = new CollectorWrap(CollectorTaskFactory.getBasebandCollectorTask(context, new DefaultBasebandCollectorListener(), collectorConfig));
            basebandCollector.startCollector();
        }
        if (collectorConfig.sensor_available) {
            accelerometerSensorCollector = new CollectorWrap(CollectorTaskFactory.getSensorCollectorTask(Sensor.TYPE_ACCELEROMETER, context, new DefaultSensorCollectorResultListener(), collectorConfig));
            accelerometerSensorCollector.startCollector();
            stepCounterCollector = new CollectorWrap(CollectorTaskFactory.getSensorCollectorTask(Sensor.TYPE_STEP_COUNTER, context, new DefaultSensorCollectorResultListener(), collectorConfig));
            stepCounterCollector.startCollector();
            gravitySensorCollector = new CollectorWrap(CollectorTaskFactory.getSensorCollectorTask(Sensor.TYPE_GRAVITY, context, new DefaultSensorCollectorResultListener(), collectorConfig));
            gravitySensorCollector.startCollector();
            gyroscopeCollector = new CollectorWrap(CollectorTaskFactory.getSensorCollectorTask(Sensor.TYPE_GYROSCOPE, context, new DefaultSensorCollectorResultListener(), collectorConfig));
            gyroscopeCollector.startCollector();
            linearAccelerationCollector = new CollectorWrap(CollectorTaskFactory.getSensorCollectorTask(Sensor.TYPE_LINEAR_ACCELERATION, context, new DefaultSensorCollectorResultListener(), collectorConfig));
            linearAccelerationCollector.startCollector();
            magneticFieldCollector = new CollectorWrap(CollectorTaskFactory.getSensorCollectorTask(Sensor.TYPE_MAGNETIC_FIELD, context, new DefaultSensorCollectorResultListener(), collectorConfig));
            magneticFieldCollector.startCollector();
            orientationCollector = new CollectorWrap(CollectorTaskFactory.getSensorCollectorTask(Sensor.TYPE_ORIENTATION, context, new DefaultSensorCollectorResultListener(), collectorConfig));
            orientationCollector.startCollector();
            rotationVectorCollector = new CollectorWrap(CollectorTaskFactory.getSensorCollectorTask(Sensor.TYPE_ROTATION_VECTOR, context, new DefaultSensorCollectorResultListener(), collectorConfig));
            rotationVectorCollector.startCollector();
            stepDetectorCollector = new CollectorWrap(CollectorTaskFactory.getSensorCollectorTask(Sensor.TYPE_STEP_DETECTOR, context, new DefaultSensorCollectorResultListener(), collectorConfig));
            stepDetectorCollector.startCollector();
        }
    }

    /**
     * The context check comes before any state change. When it throws, startCollection stops
     * before stopCollection, so collectors from an earlier start keep running.
     */
    private void checkParameter() throws IllegalArgumentException {
        if (null == context) {
            throw new IllegalArgumentException("Context can not be null");
        }
        if (collectorConfig == null) {
            collectorConfig = new CollectorConfig.Builder().build();
        }
    }

    /**
     * The instance is created when the holder class loads. getInstance is synchronized and builds
     * a new agent after destory has set the reference to null.
     */
    private static class SingletonHolder {
        private static NexdCollectionAgent instance = new NexdCollectionAgent();

        public static synchronized NexdCollectionAgent getInstance() {
            if (instance == null) {
                instance = new NexdCollectionAgent();
            }
            return instance;
        }

        public static void destory() {
            instance = null;
        }
    }

    /**
     * The relay forwards to the outer bluetoothCollectorResultListener as it is at the moment of
     * each callback.
     */
    private final class DefaultBluetoothCollectorResultListener implements BluetoothCollrctorResultListener {
        @Override
        public void onSuccess(String scanId, BluetoothDataResult bluetoothDataResult) {
            if (bluetoothCollectorResultListener != null) {
                bluetoothCollectorResultListener.onSuccess(scanId, bluetoothDataResult);
            }
        }

        @Override
        public void onFailed(String scanId, int failed_id, String message) {
            if (bluetoothCollectorResultListener != null) {
                bluetoothCollectorResultListener.onFailed(scanId, failed_id, message);
            }
        }
    }

    /**
     * One relay per sensor wrapper; the nine relays share the single outer sensor listener, and
     * onAccuracyChanged passes the Sensor object through.
     */
    private final class DefaultSensorCollectorResultListener implements SensorCollectorResultListener {
        @Override
        public void onSuccess(String scanId, SensorDataResult sensorDataResult) {
            if (sensorCollectorResultListener != null) {
                sensorCollectorResultListener.onSuccess(scanId, sensorDataResult);
            }
        }

        @Override
        public void onAccuracyChanged(String scanId, Sensor sensor, int accuracy) {
            if (sensorCollectorResultListener != null) {
                sensorCollectorResultListener.onAccuracyChanged(scanId, sensor, accuracy);
            }
        }

        @Override
        public void onFailed(String scanId, int failed_id, String message) {
            if (sensorCollectorResultListener != null) {
                sensorCollectorResultListener.onFailed(scanId, failed_id, message);
            }
        }
    }

    /**
     * Relays Wi-Fi scan lists to the registered listener after a debug log line.
     */
    private final class DefaultWifiCollectorListener implements WifiCollectorResultListener {
        @Override
        public void onSuccess(String scanId, List<WifiDataResult> wifiDataResults) {
            Log.d("DefaultWifiCollectorListener", "DefaultWifiCollectorListener");
            if (wifiCollectorResultListener != null) {
                wifiCollectorResultListener.onSuccess(scanId, wifiDataResults);
            }
        }

        @Override
        public void onFailed(String scanId, int failed_id, String message) {
            if (wifiCollectorResultListener != null) {
                wifiCollectorResultListener.onFailed(scanId, failed_id, message);
            }
        }
    }

    /**
     * 移动基带回调
     */

    private final class DefaultBasebandCollectorListener implements BasebandCollectorResultListener {

        @Override
        public void onSuccess(String scanId, BasebandDataResult basebandDataResult) {
            if (basebandCollectorResultListener != null) {
                basebandCollectorResultListener.onSuccess(scanId, basebandDataResult);
            }
        }

        @Override
        public void onFailed(String scanId, int failed_id, String message) {
            if (basebandCollectorResultListener != null) {
                basebandCollectorResultListener.onFailed(scanId, failed_id, message);
            }
            // The log line is written whether or not a listener was registered.
            Log.d(this.getClass().getSimpleName(), "## onFailed");
        }

    }

    /**
     * Installed by startCollection before startTaskId. The scan id and user id are set on
     * ActiveModeDataUtil before handlerData runs, so the data it handles carries the current task
     * id. The user id is looked up with the stored context at the time of the callback.
     */
    private class NexdTimerTaskListener implements TimerTaskListener {

        @Override
        public void timerTaskCallback(String task_Id) {
            ActiveModeDataUtil.getInstance().setScanId(task_Id);
            ActiveModeDataUtil.getInstance().setUserId(UserIdUtils.getInstance().getUserId(context));
            ActiveModeDataUtil.getInstance().handlerData();
        }
    }
}
