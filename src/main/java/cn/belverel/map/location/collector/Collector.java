/*
 * Common base for collectors: stores the context and configuration that subclasses read, and
 * defines shared constants for enable mode, collection mode, sensor rates and failure ids. It
 * implements ICollector without supplying the lifecycle methods, which are left to concrete
 * subclasses.
 */
package cn.belverel.map.location.collector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;

public abstract class Collector implements ICollector {

    /**
     * An instance field fixed to "Collector", so subclasses log under that name unless they
     * reassign it.
     */
    protected String TAG = Collector.class.getSimpleName();

    public static final int bluetooth_enable_mode_manual = 0x271A;
    public static final int bluetooth_enable_mode_auto = 0x271B;

    public static final int COLLECTION_MODE_ACTIVE = 0x0;
    /**
     * CollectorConfig disables Bluetooth and sensors for any mode other than ACTIVE.
     */
    public static final int COLLECTION_MODE_PASSIVE = 0x1;


    /**
     * Aliases of the SensorManager rate constants, so these are rate codes rather than
     * milliseconds.
     */
    public static final int COLLEction_sensor_DELAY_NORMAL = SensorManager.SENSOR_DELAY_NORMAL;
    public static final int COLLEction_sensor_DELAY_UI = SensorManager.SENSOR_DELAY_UI;
    public static final int COLLEction_sensor_DELAY_GAME = SensorManager.SENSOR_DELAY_GAME;
    public static final int COLLEction_sensor_DELAY_FASTEST = SensorManager.SENSOR_DELAY_FASTEST;

    public static final int FAIED_ID_NO_PERMISSION = 0;
    public static final int FAIED_ID_RESULT_NULL = 1;
    public static final int FAIED_ID_COLLECTOR_STATE_OFF = 2;
    public static final int FAILED_ID_CONTEXT_NULL = 3;
    public static final int FAILED_ID_UNSUPPORTED_SENSOR_TYPE = 4;
    public static final int FAILED_ID_MANAGER_INIT_FAILED = 5;
    public static final int FAILED_ID_SCAN_MODE_NONE = 6;


    protected Context context;
    protected CollectorConfig collectorConfig;

    protected Collector(Context context, CollectorConfig collectorConfig) {
        this.context = context;
        this.collectorConfig = collectorConfig;
    }

    /**
     * Returns true only when the context reports PERMISSION_GRANTED for this process or its
     * caller.
     */
    public boolean checkPermission(String permission) {
        int res = context.checkCallingOrSelfPermission(permission);
        if (res == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
}
