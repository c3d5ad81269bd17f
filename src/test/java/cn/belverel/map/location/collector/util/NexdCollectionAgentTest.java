/*
 * Runs NexdCollectionAgent through each of its collectors as an app would. setUp gives the agent
 * the activity and one Rec per listener, each test builds a CollectorConfig with small delays and
 * starts it, and tearDown stops collection. Robolectric shadows play the device: Wi-Fi scan lists,
 * Bluetooth discovery broadcasts, sensor events and telephony signal strength. Wi-Fi and Bluetooth
 * results arrive over the looper, so await and settle idle it. Sensor and baseband results are
 * checked straight after the events are sent, and failure cases assert the exact codes passed to
 * onFailed.
 */
package cn.belverel.map.location.collector.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.*;

import cn.belverel.map.location.collector.Collector;
import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.bean.*;
import cn.belverel.map.location.collector.listener.*;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSensor;

/**
 * Runs each job of NexdCollectionAgent as an app does, with the host playing the device.
 */
@RunWith(RobolectricTestRunner.class)
public class NexdCollectionAgentTest {

    /**
     * Nine types in all; addSensors(n) registers the first n, so addSensors(8) leaves out
     * TYPE_STEP_DETECTOR.
     */
    static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_STEP_COUNTER, Sensor.TYPE_GRAVITY,
            Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_ORIENTATION, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_STEP_DETECTOR};

    /**
     * Written into Settings.Secure in setUp; the expected user id is its MD5.
     */
    static final String ANDROID_ID = "5a1f0c3d9e2b7a64";

    Activity activity;
    /**
     * The agent is fetched once per test instance and configured afresh in setUp.
     */
    NexdCollectionAgent agent = NexdCollectionAgent.getInstance();
    Rec wifi, bt, sensor, cell;

    /** Records what one listener of the agent receives. */
    static class Rec implements WifiCollectorResultListener, BluetoothCollrctorResultListener,
            SensorCollectorResultListener, BasebandCollectorResultListener {
        /**
         * Synchronized lists, since the test polls them while callbacks add to them.
         */
        final List<Object> ok = Collections.synchronizedList(new ArrayList<>());
        final List<Integer> failed = Collections.synchronizedList(new ArrayList<>());
        /**
         * Copies the list, so the stored round keeps its records whatever the agent later does
         * with the list it passed.
         */
        public void onSuccess(String id, List<WifiDataResult> r) { ok.add(new ArrayList<>(r)); }
        public void onSuccess(String id, BluetoothDataResult r) { ok.add(r); }
        public void onSuccess(String id, SensorDataResult r) { ok.add(r); }
        public void onSuccess(String id, BasebandDataResult r) { ok.add(r); }
        /**
         * Accuracy changes are not asserted and are ignored.
         */
        public void onAccuracyChanged(String id, Sensor s, int a) {}
        public void onFailed(String id, int code, String message) { failed.add(code); }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_PHONE_STATE);
        // Set before the agent gets the context, so the user id derives from this value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        agent.setContext(activity);
        agent.setWifiCollectorResultListener(wifi = new Rec());
        agent.setBluetoothCollectorResultListener(bt = new Rec());
        agent.setSensorCollectorResultListener(sensor = new Rec());
        agent.setBasebandCollectorResultListener(cell = new Rec());
    }

    @After
    public void tearDown() {
        agent.stopCollection();
    }

    /** Small delays; the flags choose the collectors. */
    CollectorConfig.Builder config(boolean wifiOn, boolean btOn, boolean cellOn, boolean sensorsOn) {
        // Sets a 50 ms collector delay, 100 ms for both Wi-Fi delays and 400 ms for Bluetooth;
        // each flag turns one collector on or off.
        return new CollectorConfig.Builder().setCollectorDelay(50).setWifiDelay(100, 100)
                .setBluetoothDelay(400).setWifiEnable(wifiOn).setBluetoothEnable(btOn)
                .setBasebandEnable(cellOn).setSensorEnable(sensorsOn);
    }

    void start(CollectorConfig.Builder builder) throws Exception {
        // The config is set before startCollection, which starts the collectors that the config
        // enables.
        agent.setCollectorConfig(builder.build());
        agent.startCollection();
    }

    /** Runs the main looper until the condition holds, for at most 5 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 steps of 10 ms, about 5 s, then one final check that fails the test if the
        // condition still doesn't hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the main looper for about 400 ms, letting background rounds go on. */
    static void settle() throws InterruptedException {
        // 40 steps of 10 ms with no condition; it is used where nothing may happen, so it simply
        // waits.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // BigInteger drops leading zero bytes, and %032x pads the result back to 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    static ScanResult ap(String bssid, int level, int frequency) {
        ScanResult r = new ScanResult();
        r.BSSID = bssid;
        r.SSID = "lab";
        r.level = level;
        r.frequency = frequency;
        r.capabilities = "[ESS]";
        return r;
    }

    WifiManager wifiManager() {
        return (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    }

    void addSensors(int count) {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < count; i++) {
            Sensor s = ShadowSensor.newInstance(TYPES[i]);
            shadowOf(s).setName("sensor" + TYPES[i]);
            shadowOf(sm).addSensor(s);
        }
    }

    void sendSensorEvents() {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        for (int type : TYPES) {
            Sensor s = sm.getDefaultSensor(type);
            if (s != null) {
                // The values {type, 2, 3} let each reading be matched to its sensor.
                shadowOf(sm).sendSensorEventToListeners(
                        SensorEventBuilder.newBuilder(s, new float[]{type, 2f, 3f}).build(), s);
            }
        }
    }

    void found(String address, String name, short rssi) {
        // getRemoteDevice gives the device object, which the shadow then fills with a name, bond
        // state and type.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        // The RSSI is passed as a short extra, as the platform's ACTION_FOUND carries it.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, rssi));
    }

    void enableBluetooth() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Enables the adapter and sets a discoverable scan mode, so that discovery can start.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
    }

    /** An LTE part with RSRP -95 dBm and a GSM part with RSSI gsmRssi dBm (-85 is ASU 14). */
    void signal(int networkType, int gsmRssi) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(networkType);
        shadowOf(tm).setNetworkOperatorName("Lab Mobile");
        // All other parts are built with defaults, so only the LTE and GSM parts carry values.
        shadowOf(tm).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(gsmRssi, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(-70, -95, -10, 100,
                Integer.MAX_VALUE, Integer.MAX_VALUE), new CellSignalStrengthNr()));
    }

    @Test
    public void wifiRoundReachesListenerOneRecordPerBssid() throws Exception {
        start(config(true, false, false, false));
        for (int round = 1; round <= 2; round++) {
            // The receiver clears the list it gets, which here is the host's own: set it each round.
            shadowOf(wifiManager()).setScanResults(new ArrayList<>(Arrays.asList(ap("aa:00:00:00:00:01", -60, 2412),
                    ap("aa:00:00:00:00:02", -80, 5180), ap("aa:00:00:00:00:01", -61, 2412))));
            int rounds = round;
            // Round n is done once n lists have arrived; rounds copies round because the lambda
            // needs an effectively final value.
            await(() -> wifi.ok.size() >= rounds);
        }
        // The host, like Android 6 on, gives the placeholder MAC: the id comes from ANDROID_ID.
        String userId = md5(ANDROID_ID);
        for (int round = 0; round < 2; round++) {
            List<WifiDataResult> list = (List<WifiDataResult>) wifi.ok.get(round);
            // The duplicate aa:00:00:00:00:01 at -61 is dropped: there are two records, and that
            // BSSID keeps -60, the first level seen.
            assertEquals(2, list.size());
            WifiDataResult first = list.get(0);
            assertEquals("aa:00:00:00:00:01", first.getBssid());
            assertEquals(-60, first.getLevel());
            assertEquals(2412, first.getFrequency());
            assertEquals(99, first.getSingleIntensity());
            assertEquals(userId, first.getUserId());
            assertEquals(16, first.getId().length());
            assertEquals(5180, list.get(1).getFrequency());
        }
        assertTrue(wifi.failed.isEmpty());
    }

    @Test
    public void bluetoothDevicesFoundReachListener() throws Exception {
        enableBluetooth();
        start(config(false, true, false, false));
        // The devices are broadcast only once discovery is running, as they would be on a device.
        await(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        found("00:11:22:33:44:55", "beacon", (short) -67);
        found("00:11:22:33:44:66", "tag", (short) -80);
        // One record arrives per ACTION_FOUND broadcast, in the order the broadcasts were sent.
        await(() -> bt.ok.size() == 2);
        BluetoothDataResult first = (BluetoothDataResult) bt.ok.get(0);
        assertEquals("00:11:22:33:44:55", first.getAddress());
        assertEquals("beacon", first.getName());
        assertEquals(-67, first.getRssi());
        // The bond state and type come from the device, and the RSSI comes from the extra.
        assertEquals(BluetoothDevice.BOND_BONDED, first.getBoundState());
        assertEquals(BluetoothDevice.DEVICE_TYPE_LE, first.getType());
        assertEquals(-80, ((BluetoothDataResult) bt.ok.get(1)).getRssi());
        assertTrue(bt.failed.isEmpty());
    }

    @Test
    public void eachOfNineSensorsDeliversReadings() throws Exception {
        addSensors(9);
        start(config(false, false, false, true));
        // Sensor events reach the listeners at once, so the nine results are counted without
        // waiting.
        sendSensorEvents();
        assertEquals(9, sensor.ok.size());
        for (int i = 0; i < 9; i++) {
            SensorDataResult r = (SensorDataResult) sensor.ok.get(i);
            assertEquals(TYPES[i], r.getSensorType());
            assertEquals("sensor" + TYPES[i], r.getSensorName());
            assertArrayEquals(new float[]{TYPES[i], 2f, 3f}, r.getValues(), 0f);
        }
        assertTrue(sensor.failed.isEmpty());
    }

    @Test
    public void cellSignalTypedByNetworkAndPassiveModeKeepsBluetoothAndSensorsOff() throws Exception {
        enableBluetooth();
        addSensors(9);
        // Bluetooth, baseband and sensors are all enabled, but passive mode must leave Bluetooth
        // and the sensors idle.
        start(config(false, true, true, true).setCollectionMode(Collector.COLLECTION_MODE_PASSIVE));
        signal(TelephonyManager.NETWORK_TYPE_LTE, -85);
        // Each signal() call yields one baseband record straight away, four in all.
        signal(TelephonyManager.NETWORK_TYPE_UMTS, -85);
        signal(TelephonyManager.NETWORK_TYPE_EDGE, -85);
        signal(TelephonyManager.NETWORK_TYPE_CDMA, CellInfo.UNAVAILABLE);
        // UMTS is typed WCDMA and reports -85, the value set in the GSM part; EDGE and CDMA are
        // both typed GSM, and the CDMA case gives UNAVAILABLE.
        String[] types = {"LTE", "WCDMA", "GSM", "GSM"};
        int[] dbms = {-95, -85, -85, CellInfo.UNAVAILABLE};
        assertEquals(4, cell.ok.size());
        for (int i = 0; i < 4; i++) {
            BasebandDataResult r = (BasebandDataResult) cell.ok.get(i);
            assertEquals(types[i], r.getBasebandType());
            assertEquals(dbms[i], (int) r.getSignalStrength());
            assertEquals("Lab Mobile", r.getCarrierType());
            Parcel parcel = Parcel.obtain();
            r.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            // Writing the record to a parcel and reading it back must keep every field that
            // toString shows.
            BasebandDataResult passed = BasebandDataResult.CREATOR.createFromParcel(parcel);
            assertEquals(r.toString(), passed.toString());
        }
        // The mode picks the Wi-Fi delay: 100 in the default mode and 900, the second value, once
        // the mode is passive.
        CollectorConfig.Builder delays = config(true, false, false, false).setWifiDelay(100, 900);
        assertEquals(100, delays.build().wifi_delay);
        assertEquals(900, delays.setCollectionMode(Collector.COLLECTION_MODE_PASSIVE).build().wifi_delay);
        sendSensorEvents();
        found("00:11:22:33:44:55", "beacon", (short) -67);
        // Lets any Bluetooth or sensor callback arrive before asserting that none did.
        settle();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertTrue(bt.ok.isEmpty() && sensor.ok.isEmpty() && bt.failed.isEmpty() && sensor.failed.isEmpty());
    }

    @Test
    public void stopEndsEveryCallbackAndUserIdIsMd5OfAndroidId() throws Exception {
        // The scan is set before starting, so the first Wi-Fi round finds it.
        shadowOf(wifiManager()).setScanResults(new ArrayList<>(Collections.singletonList(ap("aa:00:00:00:00:01", -60, 2412))));
        enableBluetooth();
        addSensors(9);
        start(config(true, true, true, true));
        await(() -> wifi.ok.size() > 0);
        await(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        agent.stopCollection();
        // A second stop on an already stopped agent must not throw.
        agent.stopCollection();
        settle();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE shows that the telephony listener has been unregistered.
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(tm).getEventFlags());
        // The number of rounds counted here must not grow, even though a new scan is offered
        // below.
        int wifiRounds = wifi.ok.size();
        shadowOf(wifiManager()).setScanResults(new ArrayList<>(Collections.singletonList(ap("aa:00:00:00:00:01", -60, 2412))));
        sendSensorEvents();
        signal(TelephonyManager.NETWORK_TYPE_LTE, -85);
        found("00:11:22:33:44:55", "beacon", (short) -67);
        settle();
        assertEquals(wifiRounds, wifi.ok.size());
        assertTrue(bt.ok.isEmpty() && sensor.ok.isEmpty() && cell.ok.isEmpty());
        // getUserId returns the MD5 of ANDROID_ID, with collection stopped as well.
        assertEquals(md5(ANDROID_ID), agent.getUserId(activity));
    }

    @Test
    public void wifiFailureCodes() throws Exception {
        // First start: the Wi-Fi state permission is denied.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        start(config(true, false, false, false));
        agent.stopCollection();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        wifiManager().setWifiEnabled(false);
        // Second start: the permission is back, Wi-Fi is switched off and the manual enable mode
        // is chosen.
        start(config(true, false, false, false).setCollectorEnableMode(Collector.bluetooth_enable_mode_manual));
        // One code per start, in order: 0 for the denied permission and 6 for Wi-Fi off in manual
        // mode.
        assertEquals(Arrays.asList(0, 6), wifi.failed);
    }

    @Test
    public void bluetoothOffFailsUnlessForceEnabledAndMissingSensorFails() throws Exception {
        addSensors(8);
        // The adapter is never enabled and the mode is manual, while the sensors lack their ninth
        // type.
        start(config(false, true, false, true).setCollectorEnableMode(Collector.bluetooth_enable_mode_manual));
        // The codes are 2 for Bluetooth off in manual mode and 6 for the missing sensor.
        assertEquals(Collections.singletonList(2), bt.failed);
        assertEquals(Collections.singletonList(6), sensor.failed);
        // The default enable mode switches Bluetooth on and scans, though the adapter's scan mode
        // is not up yet.
        start(config(false, true, false, false));
        await(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // The second start adds no failure: the list still holds only the earlier 2.
        assertEquals(Collections.singletonList(2), bt.failed);
    }
}
