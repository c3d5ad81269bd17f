/*
 * Scans for nearby Bluetooth devices in repeated rounds and reports each device found.
 * initilazeCollector fills in a default listener and config, then checks the context, both
 * Bluetooth permissions, the adapter, its enabled state and its scan mode. startCollector
 * registers a receiver for discovery broadcasts and schedules the first scan task. Each task runs
 * discovery for a while, cancels it, and posts a message to BluetoothHandler, which schedules the
 * next task. This loop runs until stopCollector clears the handler. Meanwhile the receiver turns
 * each ACTION_FOUND broadcast into a BluetoothDataResult for onSuccess. The adapter, handler and
 * listener fields are shared between the background task and the main-thread callbacks.
 */
package cn.belverel.map.location.collector.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import cn.belverel.map.location.collector.BluetoothCollector;
import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.UserIdUtils;
import cn.belverel.map.location.collector.bean.BluetoothDataResult;
import cn.belverel.map.location.collector.listener.BluetoothCollrctorResultListener;
import cn.belverel.map.location.collector.listener.DefaultCollectorResultListener;
import cn.belverel.map.location.task.core.SimpleSafeTask;
import cn.belverel.map.location.task.core.TaskExecutor;
import cn.belverel.map.location.utils.Log;
import cn.belverel.map.location.utils.ObjectPool;

import java.util.concurrent.TimeUnit;

//Bluetooth sensor task
final class BluetoothCollectorTask extends BluetoothCollector {

    /**
     * Set by initilazeCollector and cleared by stopCollector; each scan run copies it once at its
     * start.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so startCollector
     * must run on a thread that has one, such as the main thread.
     */
    private BluetoothHandler bluetoothHandler;
    private static final int OBJECT_POOL_SIZE = 50;

    private BluetoothBroadcastReceiver bluetoothBroadcastReceiver;
    private ObjectPool<BluetoothDataResult> bluetoothDataResultObjectPool;

    /**
     * A listener or config passed as null here is replaced with a default in initilazeCollector.
     */
    public BluetoothCollectorTask (Context context,
                                   BluetoothCollrctorResultListener bluetoothCollrctorResultListener,
                                   CollectorConfig collectorConfig) {
        super(context, bluetoothCollrctorResultListener, collectorConfig);

        ObjectPool.ObjectPoolFactory<BluetoothDataResult> bluetoothDataResultObjectPoolFactory =
                new ObjectPool.ObjectPoolFactory<BluetoothDataResult>() {
                    @Override
                    public BluetoothDataResult createObject() {
                        return new BluetoothDataResult();
                    }
                };

        bluetoothDataResultObjectPool = new ObjectPool<>(bluetoothDataResultObjectPoolFactory, OBJECT_POOL_SIZE);
    }

    public BluetoothCollectorTask (Context context, CollectorConfig collectorConfig) {
        super(context, null, collectorConfig);
        ObjectPool.ObjectPoolFactory<BluetoothDataResult> bluetoothDataResultObjectPoolFactory =
                new ObjectPool.ObjectPoolFactory<BluetoothDataResult>() {
                    @Override
                    public BluetoothDataResult createObject() {
                        return new BluetoothDataResult();
                    }
                };

        bluetoothDataResultObjectPool = new ObjectPool<>(bluetoothDataResultObjectPoolFactory, OBJECT_POOL_SIZE);

    }

    public BluetoothCollectorTask (Context context) {
        super(context, null, null);
    }

    public BluetoothCollectorTask (Context context, BluetoothCollrctorResultListener bluetoothCollrctorResultListener) {
        super(context, bluetoothCollrctorResultListener, null);
        ObjectPool.ObjectPoolFactory<BluetoothDataResult> bluetoothDataResultObjectPoolFactory =
                new ObjectPool.ObjectPoolFactory<BluetoothDataResult>() {
                    @Override
                    public BluetoothDataResult createObject() {
                        return new BluetoothDataResult();
                    }
                };

        bluetoothDataResultObjectPool = new ObjectPool<>(bluetoothDataResultObjectPoolFactory, OBJECT_POOL_SIZE);

    }

    @Override
    public boolean initilazeCollector() {
        // Defaults are filled first so that each failure below has a listener to report to.
        if (bluetoothCollrctorResultListener == null) {
            bluetoothCollrctorResultListener = DefaultCollectorResultListener.getBluetoothDefaultCollectorResultListener();
        }

        if (collectorConfig == null) {
            collectorConfig = new CollectorConfig.Builder().build();
        }

        if (context == null) {
            bluetoothCollrctorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(),
                    FAILED_ID_CONTEXT_NULL, "context is null");
            return false;
        }

        // Both BLUETOOTH and BLUETOOTH_ADMIN must be granted. The single & runs both checks but
        // gives the same outcome as &&.
        if (!(checkPermission(Manifest.permission.BLUETOOTH) & checkPermission(Manifest.permission.BLUETOOTH_ADMIN)) ) {
            bluetoothCollrctorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(),
                    FAIED_ID_NO_PERMISSION, "木有权限");
            return false;
        }

        // getDefaultAdapter returns null on a device without Bluetooth, which is reported as an
        // unsupported sensor.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            bluetoothCollrctorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(),
                    FAILED_ID_UNSUPPORTED_SENSOR_TYPE, "unsupported sensor");
            return false;
        }

        // A disabled adapter is accepted only in the auto enable mode, where enable() is requested.
        // enable() returns before the adapter is on, so the scan-mode check is skipped then: a scan
        // round that cannot start discovery yet restarts the adapter and tries again.
        if (!bluetoothAdapter.isEnabled()) {
            if (collectorConfig.collector_enable_mode != bluetooth_enable_mode_auto) {
                bluetoothCollrctorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(),
                        FAIED_ID_COLLECTOR_STATE_OFF, "sensor off");
                return false;
            } else {
                bluetoothAdapter.enable();
                return true;
            }
        }

        if (bluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_NONE) {
            bluetoothCollrctorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(),
                    FAILED_ID_SCAN_MODE_NONE, "该蓝牙不能扫描以及被扫描");
            return false;
        }
        return true;
    }

    @Override
    public boolean startCollector() {
        Log.d(TAG, "startCollector");
        // A new handler and receiver are made on each start, and stopCollector releases both.
        bluetoothHandler = new BluetoothHandler();
        bluetoothBroadcastReceiver = new BluetoothBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered without a Handler, so onReceive runs on the main thread, the same thread as
        // BluetoothHandler when it was created there.
        context.registerReceiver(bluetoothBroadcastReceiver, intentFilter);

        // Only the first scan is scheduled here, after collector_delay ms. Later scans are
        // rescheduled by BluetoothHandler.
        TaskExecutor.startDelayedTask(new BluetoothCollectorThread(), collectorConfig.collector_delay, TimeUnit.MILLISECONDS);
        return true;
    }

    @Override
    public boolean stopCollector() {
        // The scan task checks this handler before posting. Clearing it, and the messages already
        // queued on it, means no further scan is scheduled once the current one ends.
        if (bluetoothHandler != null) {
            bluetoothHandler.removeCallbacksAndMessages(null);
            bluetoothHandler = null;
        }

        if (bluetoothBroadcastReceiver != null) {
            // The receiver is only set by startCollector and cleared here. Stopping before
            // starting, or a second time, skips the unregister.
            context.unregisterReceiver(bluetoothBroadcastReceiver);
            bluetoothBroadcastReceiver = null;
        }

        // Clearing the listener drops any found broadcast still being handled, because onReceive
        // checks it before reporting.
        bluetoothCollrctorResultListener = null;
        if (bluetoothAdapter != null) {
            // Ends a discovery already running; the scan task still finishes its sleep, but with
            // the handler gone it schedules nothing more.
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter = null;


        return true;
    }

    private class BluetoothBroadcastReceiver extends BroadcastReceiver {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The started and finished broadcasts are only logged; results come only from
            // ACTION_FOUND.
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.d(TAG, "ACTION_DISCOVERY_STARTED");
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)){
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A broadcast without a device reports nothing and is only logged.
                if (bluetoothDevice != null) {
                    BluetoothDataResult bluetoothDataResult = new BluetoothDataResult();
                    bluetoothDataResult.setUserId(UserIdUtils.getInstance().getUserId(context));
                    bluetoothDataResult.setAddress(bluetoothDevice.getAddress());
                    bluetoothDataResult.setBoundState(bluetoothDevice.getBondState());
                    bluetoothDataResult.setId(UserIdUtils.getInstance().getTask_Id());
                    bluetoothDataResult.setName(bluetoothDevice.getName());
                    // Bundle.getShort returns 0 when EXTRA_RSSI is absent, so such a device is
                    // reported with RSSI 0.
                    bluetoothDataResult.setRssi(intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI));
                    bluetoothDataResult.setTimestamp(System.currentTimeMillis());
                    // getType exists only from API 18 (JELLY_BEAN_MR2); older releases record
                    // DEVICE_TYPE_UNKNOWN.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        bluetoothDataResult.setType(bluetoothDevice.getType());
                    } else {
                        bluetoothDataResult.setType(BluetoothDevice.DEVICE_TYPE_UNKNOWN);
                    }
                    if (bluetoothDataResult != null && bluetoothCollrctorResultListener != null) {
                        bluetoothCollrctorResultListener.onSuccess(UserIdUtils.getInstance().getTask_Id(), bluetoothDataResult);
                    } else if(bluetoothCollrctorResultListener != null) {
                        bluetoothCollrctorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(),
                                FAIED_ID_RESULT_NULL, "结果为空");
                    }
                }
                Log.d(TAG, "ACTION_DISCOVERY_FOUND");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.d(TAG, "ACTION_DISCOVERY_FINISHED");
            }
        }
    }

    private class BluetoothCollectorThread extends SimpleSafeTask{

        @Override
        protected Object doInBackgroundSafely() throws Exception {
            // The adapter is read once: stopCollector clears the field while a run may be sleeping,
            // and a run that starts after the stop does nothing.
            BluetoothAdapter bluetoothAdapter = BluetoothCollectorTask.this.bluetoothAdapter;
            if (bluetoothAdapter == null) {
                return null;
            }
            // If a discovery is already running, it is cancelled before a new one starts, so each
            // round owns its own discovery window.
            if (bluetoothAdapter.isDiscovering()) {
                //先取消再扫描 扫描是耗时的 所以阻止调用者的时间不能大于扫描的时间
                Log.d(TAG, "bluetooth device scan is running!");
                if (!bluetoothAdapter.cancelDiscovery()) {
                    Log.d(TAG, "bluetooth device cancelDiscovery failed!");
                    //如果cancelDiscovery()失败  先关闭蓝牙再打开
                    bluetoothAdapter.disable();
                    bluetoothAdapter.enable();
                    if (bluetoothHandler != null) {
                        //都没有取消成功，说明蓝牙出了问题 需要重启
                        bluetoothHandler.sendEmptyMessage(10011);
                    }
                } else {
                    if (bluetoothAdapter.startDiscovery()) {
                        // On this path the scan lasts bluetooth_delay - 1 ms. For example, with
                        // 10000 the scan runs 9999 ms, and the next round follows 10000 ms later.
                        Thread.sleep(collectorConfig.bluetooth_delay - 1);
                        bluetoothAdapter.cancelDiscovery();
                        Log.d(TAG, "bluetooth device cancelDiscovery success and startDiscovery success !");
                        if (bluetoothHandler != null) {
                            // 10010 marks a finished round, and the handler waits the full
                            // bluetooth_delay before the next one.
                            bluetoothHandler.sendEmptyMessage(10010);
                        }
                    } else {
                        //cancelDiscovery成功了 但是扫描失败了 说明扫描本身出了问题 需要重启
                        bluetoothAdapter.disable();
                        bluetoothAdapter.enable();
                        if (bluetoothHandler != null) {
                            bluetoothHandler.sendEmptyMessage(10011);
                        }
                    }
                }
            } else {
                if (bluetoothAdapter.startDiscovery()) {
                    // On the idle path the scan lasts half the delay. With bluetooth_delay 10000,
                    // discovery runs 5000 ms, then the handler waits 10000 ms, so a round starts
                    // about every 15 s.
                    Thread.sleep(collectorConfig.bluetooth_delay / 2);
                    bluetoothAdapter.cancelDiscovery();
                    if (bluetoothHandler != null) {
                        bluetoothHandler.sendEmptyMessage(10010);
                    }
                } else {
                    Log.d(TAG, "bluetooth device startDiscovery failed! 没有扫描");
                    // The adapter is restarted, and message 10011 makes the handler retry after
                    // only half the delay.
                    bluetoothAdapter.disable();
                    bluetoothAdapter.enable();
                    if (bluetoothHandler != null) {
                        bluetoothHandler.sendEmptyMessage(10011);
                    }
                }
            }
            return null;
        }
    }

    private class BluetoothHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each scan run posts at most one message, and each message schedules one run, so the
            // chain begun by startCollector continues as a single sequence.
            switch (msg.what) {
                // scan finished normally
                case 10010:
                    TaskExecutor.startDelayedTask(new BluetoothCollectorThread(),
                            collectorConfig.bluetooth_delay,TimeUnit.MILLISECONDS);
                    break;
                // scan failed, bluetooth was restarted
                case 10011:
                    TaskExecutor.startDelayedTask(new BluetoothCollectorThread(),
                            collectorConfig.bluetooth_delay/2,TimeUnit.MILLISECONDS);
                    break;
                // Any other code is ignored, which ends the scan chain.
                default:
                    break;
            }
        }
    }
}
