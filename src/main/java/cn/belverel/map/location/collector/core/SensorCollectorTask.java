/*
 * Shared base for single-sensor collectors: each subclass supplies only a type constant through
 * getSensorType, and this class registers with Android's SensorManager and turns each SensorEvent
 * into a SensorDataResult. Calls must go in the order initilazeCollector, then startCollector,
 * then stopCollector. Initialize fills in a default listener and config, looks up the manager and
 * the default sensor, and creates the inner SensorResultCallBack; start registers that callback at
 * the configured delay; stop unregisters it and drops the references. Results and failures reach
 * the caller through the inherited sensorCollectorResultListener, tagged with the task id from
 * UserIdUtils.
 */
package cn.belverel.map.location.collector.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.SensorCollector;
import cn.belverel.map.location.collector.UserIdUtils;
import cn.belverel.map.location.collector.bean.SensorDataResult;
import cn.belverel.map.location.collector.listener.DefaultCollectorResultListener;
import cn.belverel.map.location.collector.listener.SensorCollectorResultListener;
import cn.belverel.map.location.utils.ObjectPool;

abstract class SensorCollectorTask extends SensorCollector {

    /**
     * Created in initilazeCollector and passed to both registerListener and unregisterListener, so
     * the same instance has to be used for both calls.
     */
    private SensorResultCallBack sensorResultCallBack;
    private Sensor sensor;
    private SensorManager sensorManager;

    protected SensorCollectorTask(Context context, SensorCollectorResultListener sensorCollectorResultListener, CollectorConfig collectorConfig) {
        super(context, sensorCollectorResultListener, collectorConfig);
    }

    /**
     * Built once per instance by the initializer block below, with a factory that makes empty
     * SensorDataResult objects and a size argument of 50. stopCollector clears the pool and sets
     * it to null, which is why the check is there.
     */
    private ObjectPool<SensorDataResult> sensorDataResultObjectPool;
    {
        ObjectPool.ObjectPoolFactory<SensorDataResult> sensorDataResultObjectPoolFactory = new ObjectPool.ObjectPoolFactory<SensorDataResult>() {
            @Override
            public SensorDataResult createObject() {
                return new SensorDataResult();
            }
        };

        sensorDataResultObjectPool = new ObjectPool<>(sensorDataResultObjectPoolFactory, 50);
    }

    /**
     * Returns an android.hardware.Sensor TYPE_ constant; it is read only in initilazeCollector to
     * choose the default sensor.
     */
    protected abstract int getSensorType();


    @Override
    public boolean initilazeCollector() {
        if (sensorCollectorResultListener == null) {
            sensorCollectorResultListener = DefaultCollectorResultListener.getSensorDefaultCollectorResultListener();
        }
        if (collectorConfig == null) {
            collectorConfig = new CollectorConfig.Builder().build();
        }
        if (context == null) {
            sensorCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(), FAILED_ID_CONTEXT_NULL, "context is null");
            return false;
        }
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null ) {
            sensorCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(), FAILED_ID_UNSUPPORTED_SENSOR_TYPE, "unsupported sensor");
            return false;
        }
        // getDefaultSensor returns null when the device has no sensor of this type, for example a
        // step counter on hardware without one; that case fails with code 6.
        sensor = sensorManager.getDefaultSensor(getSensorType());
        if (sensor == null) {
            sensorCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(), 6, "sensor 模块不可用");
            return false;
        }
        sensorResultCallBack = new SensorResultCallBack();
        return true;
    }

    @Override
    public boolean startCollector() {
        // registerListener returns false when the sensor could not be enabled
        if (!sensorManager.registerListener(sensorResultCallBack, sensor, collectorConfig.sensor_delay)) {
            sensorCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(), 6, "sensor 模块不可用");
            return false;
        }
        return true;
    }

    @Override
    public boolean stopCollector() {
        // Unregister before clearing the listener so no further event can reach a null
        // sensorCollectorResultListener. The manager is null after a first stop.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorResultCallBack, sensor);
        }
        sensorResultCallBack = null;
        sensor = null;
        sensorCollectorResultListener = null;
        sensorManager = null;
        sensorResultCallBack = null;
        if (sensorDataResultObjectPool != null) {
            sensorDataResultObjectPool.clear();
            sensorDataResultObjectPool = null;
        }
        return true;
    }


    /**
     * Registered without a Handler, so Android delivers these callbacks on the main thread's
     * looper.
     */
    private class SensorResultCallBack implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event != null) {
                // A new result object is built for each event from the event fields plus the task
                // and user ids, so listeners get one object per reading.
                SensorDataResult sensorDataResult = new SensorDataResult();
                sensorDataResult.setId(UserIdUtils.getInstance().getTask_Id());
                sensorDataResult.setUserId(UserIdUtils.getInstance().getUserId(context));
                sensorDataResult.setAccuracy(event.accuracy);
                // The Sensor's toString description and its name are stored separately.
                sensorDataResult.setSensor(event.sensor.toString());
                sensorDataResult.setSensorName(event.sensor.getName());
                sensorDataResult.setSensorType(event.sensor.getType());
                sensorDataResult.setTimestamp(event.timestamp);
                sensorDataResult.setValues(event.values);
                sensorCollectorResultListener.onSuccess(UserIdUtils.getInstance().getTask_Id(), sensorDataResult);

            } else {
                sensorCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(), FAIED_ID_RESULT_NULL, "结果为空");
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Accuracy changes are forwarded only for a non-null sensor; otherwise nothing is
            // reported.
            if (sensor != null) {
                sensorCollectorResultListener.onAccuracyChanged(UserIdUtils.getInstance().getTask_Id(), sensor, accuracy);
            }
        }
    }

}
