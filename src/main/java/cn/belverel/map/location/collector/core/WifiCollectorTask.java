/*
 * Runs a repeating Wi-Fi scan loop and reports the access points it finds to a result listener.
 * initilazeCollector must run first: it fills in a default listener and config, checks the
 * context, the permission and the WifiManager, and may switch Wi-Fi on. startCollector then takes
 * a scan-only Wi-Fi lock, registers a receiver for scan-result broadcasts and schedules
 * WifiCollectorThread after collector_delay. Each round requests a scan, sleeps wifi_delay and
 * messages WifiHandler, which schedules the next round. The receiver turns each result into a
 * WifiDataResult, skipping BSSIDs already seen since the round began, and stopCollector tears the
 * shared state down.
 */
package cn.belverel.map.location.collector.core;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.UserIdUtils;
import cn.belverel.map.location.collector.WifiCollector;
import cn.belverel.map.location.collector.bean.WifiDataResult;
import cn.belverel.map.location.collector.listener.DefaultCollectorResultListener;
import cn.belverel.map.location.collector.listener.WifiCollectorResultListener;
import cn.belverel.map.location.task.core.SimpleSafeTask;
import cn.belverel.map.location.task.core.TaskExecutor;
import cn.belverel.map.location.utils.Log;
import cn.belverel.map.location.utils.ObjectPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * context, wifiCollectorResultListener, collectorConfig, checkPermission and the failure codes
 * used below are inherited from WifiCollector.
 */
final class WifiCollectorTask extends WifiCollector {
    /**
     * Capacity given to the WifiDataResult object pool that each constructor builds.
     */
    private final static int OBJECT_POOL_SIZE = 50;

    /**
     * Set by initilazeCollector and nulled by stopCollector, so the scan thread copies it into a
     * local before using it.
     */
    private WifiManager wifiManager;
    /**
     * BSSIDs already reported in the current round; a new list replaces it at the start of each
     * round, and the receiver uses it to drop duplicates.
     */
    private List<String> wifiAddresses;
    /**
     * Results gathered in the current round; after each broadcast this same list goes to
     * onSuccess, so it grows until the next round replaces it.
     */
    private List<WifiDataResult> wifiDataResults;
    /**
     * The scan thread posts to it only while it is non-null, so nulling it in stopCollector ends
     * the loop once the current round finishes.
     */
    private WifiHandler wifiHandler;
    private WifiResultBroadcastReceiver wifiResultBroadcastReceiver;
    /**
     * Scan-only lock taken in startCollector and released in stopCollector.
     */
    private WifiManager.WifiLock wifiLock;

    private ObjectPool<WifiDataResult> wifiDataResultObjectPool;


    /**
     * Each constructor builds the pool with a factory that makes new WifiDataResult objects.
     */
    public WifiCollectorTask(final Context context, final
                                                    WifiCollectorResultListener wifiCollectorResultListener,
                             final CollectorConfig collectorConfig) {
        super(context, wifiCollectorResultListener, collectorConfig);
        ObjectPool.ObjectPoolFactory<WifiDataResult> wifiDataResultObjectPoolFactory = new
                ObjectPool.ObjectPoolFactory<WifiDataResult>() {
                    @Override
                    public WifiDataResult createObject() {
                        return new WifiDataResult();
                    }
                };
        wifiDataResultObjectPool = new ObjectPool<>(wifiDataResultObjectPoolFactory, OBJECT_POOL_SIZE);
    }

    /**
     * Passes a null config, which initilazeCollector replaces with a default-built
     * CollectorConfig.
     */
    public WifiCollectorTask(final Context context, final
                                                    WifiCollectorResultListener wifiCollectorResultListener) {
        super(context, wifiCollectorResultListener, null);
        ObjectPool.ObjectPoolFactory<WifiDataResult> wifiDataResultObjectPoolFactory = new
                ObjectPool.ObjectPoolFactory<WifiDataResult>() {
                    @Override
                    public WifiDataResult createObject() {
                        return new WifiDataResult();
                    }
                };
        wifiDataResultObjectPool = new ObjectPool<>(wifiDataResultObjectPoolFactory, OBJECT_POOL_SIZE);
    }

    /**
     * Passes a null listener, which initilazeCollector replaces with the default Wi-Fi listener.
     */
    public WifiCollectorTask(final Context context, final CollectorConfig collectorConfig) {
        super(context, null, collectorConfig);
        ObjectPool.ObjectPoolFactory<WifiDataResult> wifiDataResultObjectPoolFactory = new
                ObjectPool.ObjectPoolFactory<WifiDataResult>() {
                    @Override
                    public WifiDataResult createObject() {
                        return new WifiDataResult();
                    }
                };
        wifiDataResultObjectPool = new ObjectPool<>(wifiDataResultObjectPoolFactory, OBJECT_POOL_SIZE);
    }


    /**
     * Must run before startCollector, which uses wifiManager and collectorConfig without null
     * checks. Returns false after calling onFailed when the context is null, ACCESS_WIFI_STATE is
     * not granted, no WifiManager is available, or Wi-Fi is off outside auto mode.
     */
    @Override
    public boolean initilazeCollector() {
        // Defaults are filled in before any check, so each failure path below has a listener to
        // report to.
        if (wifiCollectorResultListener == null)
            wifiCollectorResultListener = DefaultCollectorResultListener
                    .getWifiDefaultCollectorResultListener();
        if (collectorConfig == null)
            collectorConfig = new CollectorConfig.Builder().build();
        if (context == null) {
            wifiCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id()
                    , FAILED_ID_CONTEXT_NULL, "context is null");
            return false;

        }
        if (!checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE)) {
            wifiCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(), FAIED_ID_NO_PERMISSION, "木有权限");
            return false;
        }
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            wifiCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(), FAILED_ID_UNSUPPORTED_SENSOR_TYPE, "unsupported sensor");
            return false;
        }
        // Wi-Fi is off: only the auto enable mode may switch it on
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            if (collectorConfig.collector_enable_mode != bluetooth_enable_mode_auto) {
                wifiCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(), 6, "wifi 模块不可用");
                return false;
            }
            wifiManager.setWifiEnabled(true);
        }
        // setWifiEnabled only requests the change, so Wi-Fi can still be off here, for example
        // while it is enabling. Returning true does not mean Wi-Fi is on yet; the scan rounds wait
        // and retry while it is off.
        if (!wifiManager.isWifiEnabled()) {
            if (collectorConfig.collector_enable_mode != bluetooth_enable_mode_auto) {
                wifiCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(), 6, "wifi 模块不可用");
                return false;
            }
            wifiManager.setWifiEnabled(true);
        }
        return true;
    }

    /**
     * The handler and lock exist before the first round is scheduled, and the receiver is
     * registered before any scan can finish. new WifiHandler() binds to the calling thread's
     * Looper, so the calling thread must have one. Always returns true.
     */
    @Override
    public boolean startCollector() {
        wifiHandler = new WifiHandler();
        lockWifi();
        wifiResultBroadcastReceiver = new WifiResultBroadcastReceiver();
        context.registerReceiver(wifiResultBroadcastReceiver,new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        TaskExecutor.startDelayedTask(new WifiCollectorThread(),collectorConfig.collector_delay, TimeUnit.MILLISECONDS);
        return true;
    }

    /**
     * Every step is guarded, so a second call does nothing more. The receiver is unregistered
     * before wifiManager is nulled, which the receiver relies on.
     */
    @Override
    public boolean stopCollector() {
        Log.d("stopCollector", "stopCollector");
        if (wifiResultBroadcastReceiver != null) {
            context.unregisterReceiver(wifiResultBroadcastReceiver);
            wifiResultBroadcastReceiver = null;
            Log.d("stopCollector", "stopCollector wifiResultBroadcastReceiver");
        }
        // Without the handler, a round that is still sleeping posts no message, so no further
        // round is scheduled.
        if (wifiHandler != null) {
            wifiHandler = null;
            Log.d("stopCollector", "stopCollector wifiHandler");
        }
        if (wifiManager != null){
            wifiManager = null;
            Log.d("stopCollector", "stopCollector wifiManager");
        }
        // Because the listener is nulled, a later initilazeCollector call would install the
        // default listener.
        if (wifiCollectorResultListener != null) {
            wifiCollectorResultListener = null;
            Log.d("stopCollector", "stopCollector wifiCollectorResultListener");
        }
        if (wifiAddresses != null) {
            wifiAddresses.clear();
            Log.d("stopCollector", "stopCollector wifiAddresses");
        }
        if (wifiDataResults != null) {
            wifiDataResults.clear();
            Log.d("stopCollector", "stopCollector wifiDataResults");
        }
        if (wifiLock != null){
            unlockWifi();
            Log.d("stopCollector", "stopCollector wifiLock");
        }

        return true;
    }

    // Both messages schedule the next scan round
    private class WifiHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10010:
                    try {
                        TaskExecutor.startDelayedTask(new WifiCollectorThread(), 0, TimeUnit.MILLISECONDS);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                // Handled the same way as 10010; the rounds shown here only send 10010.
                case 10011:
                    try {
                        TaskExecutor.startDelayedTask(new WifiCollectorThread(), 0, TimeUnit.MILLISECONDS);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * One scan round on a TaskExecutor thread. It resets the round lists, then either waits for
     * Wi-Fi or requests a scan. In both cases it sleeps wifi_delay milliseconds and then messages
     * the handler, so rounds follow each other about wifi_delay apart. Results arrive through the
     * broadcast receiver, not from this method.
     */
    private class WifiCollectorThread extends SimpleSafeTask {

        @Override
        protected Object doInBackgroundSafely() throws Exception {
            // New lists each round: BSSIDs from earlier rounds can be reported again, and a list
            // already passed to onSuccess receives no more results.
            wifiAddresses = new ArrayList<>();
            wifiDataResults = new ArrayList<>();
            // Read once: stopCollector may clear the field while this round runs.
            WifiManager wifiManager = WifiCollectorTask.this.wifiManager;
            // Null after stopCollector or if initilazeCollector never set it; no message is sent,
            // so the loop stops here.
            if (wifiManager == null) {
                if (wifiCollectorResultListener != null)
                    wifiCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(), FAILED_ID_MANAGER_INIT_FAILED, "wifiManager 初始化失败");
                return null;
            }
            // Wi-Fi is still off, for example while the system enables it after
            // initilazeCollector: no scan is requested, but the round still reschedules after
            // wifi_delay.
            if (!wifiManager.isWifiEnabled()) {
                Thread.sleep(collectorConfig.wifi_delay);
                if (wifiHandler != null)
                    wifiHandler.sendEmptyMessage(10010);

                return null;
            } else {
                // startScan only requests a scan; the results reach the receiver later through
                // SCAN_RESULTS_AVAILABLE_ACTION.
                wifiManager.startScan();
                Thread.sleep(collectorConfig.wifi_delay);
                if (wifiHandler != null)
                    wifiHandler.sendEmptyMessage(10010);
            }
            return null;
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread. It appends one
     * WifiDataResult for each new BSSID and reports the whole list for the round.
     */
    private class WifiResultBroadcastReceiver extends BroadcastReceiver {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("WifiResultBroadcastReceiver","WifiResultBroadcastReceiver");
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                List<ScanResult> resultList = wifiManager.getScanResults();
                if (resultList != null) {
                    int len = resultList.size();
                    for (int i = 0; i < len; i++) {
                        final ScanResult scanResult = resultList.get(i);
                        // A null wifiAddresses, before the first round, skips every result. Within
                        // a round, BSSIDs are not repeated: broadcasts listing A,B and then A,C
                        // report [A,B] and then [A,B,C].
                        if (wifiAddresses != null && !wifiAddresses.contains(scanResult.BSSID)) {
                            WifiDataResult wifiDataResult = new WifiDataResult();
                            // ScanResult.timestamp exists from API 17, so older devices get 0.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                               wifiDataResult.setTimestamp(scanResult.timestamp);
                            else
                                wifiDataResult.setTimestamp(0);
                           wifiDataResult.setId(UserIdUtils.getInstance().getTask_Id());
                           wifiDataResult.setBssid(scanResult.BSSID);
                           wifiDataResult.setCapability(scanResult.capabilities);
                           wifiDataResult.setFrequency(scanResult.frequency);
                           wifiDataResult.setLevel(scanResult.level);
                           // calculateSignalLevel maps the RSSI in dBm onto levels 0 to 99.
                           wifiDataResult.setSingleIntensity(WifiManager.calculateSignalLevel(scanResult.level, 100));
                           wifiDataResult.setSsid(scanResult.SSID);
                           wifiDataResult.setUserId(UserIdUtils.getInstance().getUserId(context));
                            wifiDataResults.add(wifiDataResult);
                            wifiAddresses.add(scanResult.BSSID);
                        }
                    }
                    // wifiDataResults is non-null once a round has begun, so the list goes to
                    // onSuccess even when it is empty. onFailed is reached here only before the
                    // first round.
                    if (wifiDataResults != null && wifiCollectorResultListener != null) {
                        wifiCollectorResultListener.onSuccess(UserIdUtils.getInstance().getTask_Id(), wifiDataResults);
                    } else {
                        if (wifiCollectorResultListener != null)
                            wifiCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(), FAIED_ID_RESULT_NULL, "没有结果");
                    }
                } else {
                    // A null scan list is reported as a failure.
                    if (wifiCollectorResultListener != null)
                        wifiCollectorResultListener.onFailed(UserIdUtils.getInstance().getTask_Id(), FAIED_ID_RESULT_NULL, "没有结果");
                }
                if (resultList != null)
                    resultList.clear();
            }
        }
    }

    /**
     * Needs wifiManager from initilazeCollector. The new lock is kept in wifiLock so that
     * stopCollector can release it.
     */
    private void lockWifi(){
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "nexd_collector_wifi_lock_tag");
        if( null != wifiLock && !wifiLock.isHeld() ){
            wifiLock.acquire();
        }
    }

    /**
     * Releases the lock only while it is held, so a repeated stop does not release it twice.
     */
    private void unlockWifi(){
        if(null != wifiLock && wifiLock.isHeld() ){
            wifiLock.release();
        }
    }
}
