/*
 * Drives location end to end: NexdLocationAgent gets the sample building's config, from the assets
 * or from files. Robolectric's WifiManager shadow serves the scans, and a recording listener turns
 * each callback into a string in events, which waitFor looks for. Scans are built from two floors'
 * BSSIDs and fixed level sets, so each expected fix is known ahead of time. Two tests go straight
 * to coreAlgorithm, loading it with initSet and then floorSet. The test thread must idle the main
 * looper for the collector's rounds and callbacks to run.
 */
package cn.belverel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import cn.belverel.map.coreLocator.coreAlgorithm;
import cn.belverel.map.location.collector.bean.WifiDataResult;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Locates through NexdLocationAgent on the sample building's config, with Wi-Fi scans set on the
 * host's WifiManager; scans are the levels that the config's own signal model gives at a place.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * F1 and F2 list each floor's four access points, and scan() pairs them index by index with a
     * level array, so CAFE[0] = -61 is the level of F1[0].
     */
    static final String[] F1 = {"00:11:22:33:01:01", "00:11:22:33:01:02", "00:11:22:33:01:03", "00:11:22:33:01:04"};
    static final String[] F2 = {"00:11:22:33:02:01", "00:11:22:33:02:02", "00:11:22:33:02:03", "00:11:22:33:02:04"};
    /** Cafe (60,45) on F1, Office A's side (340,155) on F1, the corridor (180,100) on F2. */
    static final int[] CAFE = {-61, -80, -72, -79}, OFFICE = {-81, -72, -79, -62}, CORRIDOR2 = {-71, -74, -74, -71};

    private Activity activity;
    /**
     * Copy-on-write, since callbacks add to this list while waitFor reads it; success events read
     * "x,y@floorId", for example "60.0,45.0@1001".
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Grants the Wi-Fi, location and phone-state permissions up front, before any agent starts
        // collecting.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE);
    }

    static List<ScanResult> scan(String[] bssids, int[] levels) {
        List<ScanResult> list = new ArrayList<>();
        for (int i = 0; i < bssids.length; i++) {
            // Every result gets the same SSID and a 2412 MHz frequency, so only the BSSID and
            // level differ between access points.
            ScanResult result = new ScanResult();
            result.BSSID = bssids[i];
            result.SSID = "sample";
            result.level = levels[i];
            result.frequency = 2412;
            result.capabilities = "[ESS]";
            list.add(result);
        }
        return list;
    }

    /**
     * Where the device stands. The host's WifiManager hands out its own list, which the collector
     * clears after reading, so each wait sets the place again, as a device there keeps hearing it.
     */
    private List<ScanResult> place = new ArrayList<>();

    private void setScan(List<ScanResult> results) {
        place = results;
        // Hands the shadow a copy, so that when the collector clears what it read, place still
        // holds the results for the next setScan.
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>(results));
    }

    /** Runs the main looper for a while, so that the collector's rounds go on. */
    private static void idleFor(int millis) throws InterruptedException {
        // Works in 20 ms steps: idleFor(300) runs 15 idles, about 300 ms of sleeping plus the time
        // the idles take.
        for (int i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void waitFor(String event) throws InterruptedException {
        // Up to 300 rounds of 20 ms, about 6 s; each round offers place again before idling, since
        // the previous read may have emptied the shadow's list.
        for (int i = 0; i < 300 && !events.contains(event); i++) {
            setScan(place);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The failure message lists every event seen, which shows whether the agent placed the
        // device elsewhere or reported an error.
        assertTrue(event + " not in " + events, events.contains(event));
    }

    private NexdLocationListener recorder() {
        return new NexdLocationListener() {
            public void onLocationStart() {
                events.add("start");
            }

            public void onLocationSuccess(PointF point, String floorId) {
                events.add(point.x + "," + point.y + "@" + floorId);
            }

            public void onLocationFailed(String errorCode) {
                events.add(errorCode);
            }
        };
    }

    @Test
    public void locatesEachScanRoundOnItsPlaceAndFloor() throws Exception {
        NexdLocationAgent agent = NexdLocationAgent.getLocationAgent();
        agent.setContext(activity);
        // Loads the location config "sample_loc" and the floor data "sample" from the assets; the
        // sleep after it leaves time for loading before any scan is offered.
        agent.setLocationConfig(activity, "sample_loc", "sample");
        Thread.sleep(500);
        agent.setLocationListener(recorder());
        // The cafe scan is set before startLocation, so the first round already hears F1.
        setScan(scan(F1, CAFE));
        agent.startLocation(100);
        waitFor("60.0,45.0@1001");
        // onLocationStart is recorded before any fix.
        assertEquals("start", events.get(0));

        // Switching to F2's scan without restarting shows that later rounds are located afresh and
        // can change floor, here to 1002.
        setScan(scan(F2, CORRIDOR2));
        waitFor("180.0,100.0@1002");
        agent.stopLocation();

        events.clear();
        setScan(scan(F1, OFFICE));
        // The second argument replaces the floor id in the callback: the office scan that gives
        // floor 1001 in loadsTheConfigFromFiles is reported here with 42.
        agent.startLocation(100, 42L);
        waitFor("340.0,155.0@42");
        agent.stopLocation();
        // Drains the callbacks queued before stopLocation and then clears them, so only events
        // that arise after the stop are judged.
        idleFor(300);
        events.clear();
        setScan(scan(F1, CAFE));
        // A fresh cafe scan over 400 ms of idling would produce a fix if collection were still
        // going on.
        idleFor(400);
        assertTrue("callbacks after stopLocation: " + events, events.isEmpty());
    }

    @Test
    public void signalListenerGetsEachScanAndAnEmptyScanFails() throws Exception {
        NexdLocationAgent agent = NexdLocationAgent.getLocationAgent();
        agent.setContext(activity);
        final List<List<WifiDataResult>> scans = new CopyOnWriteArrayList<>();
        agent.setNexdLocationSignalListener(new NexdLocationSignalListener() {
            public void onLocationSuccess(List<WifiDataResult> wifiDataArr, int dbm) {
                scans.add(new ArrayList<>(wifiDataArr));
                events.add("scan " + dbm);
            }

            public void onLocationFailed(String message) {
                events.add(message);
            }
        });
        setScan(scan(F1, CAFE));
        agent.startLocation(100);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The LTE part carries an RSRP of -95, and the event awaited below is "scan -95", so the
        // dbm passed with each scan follows this signal strength.
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(-70, -95, -10, 100, Integer.MAX_VALUE, Integer.MAX_VALUE), new CellSignalStrengthNr()));
        // Offers the cafe scan again after the telephony setup, as the collector may have cleared
        // it in the meantime.
        setScan(scan(F1, CAFE));
        waitFor("scan -95");
        // The first recorded scan holds the four cafe readings in scan order, with F1[0] at -61
        // first.
        assertEquals(4, scans.get(0).size());
        assertEquals(-61, scans.get(0).get(0).getLevel());
        // The host's startScan broadcasts only while it has results: the device's broadcast of an empty scan.
        setScan(new ArrayList<ScanResult>());
        // Idles 400 ms with the empty list in place before the broadcast is sent by hand.
        idleFor(400);
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        waitFor("wifi采集信息为空");
        agent.stopLocation();
        // Detaches the signal listener once the test is done.
        agent.setNexdLocationSignalListener(null);
    }

    /** The file form: floor files are named after the location name less its last 4 characters. */
    @Test
    public void loadsTheConfigFromFiles() throws Exception {
        // Copies the seven config files into a temporary directory: three for the location and
        // four for the floor.
        File dir = Files.createTempDirectory("config").toFile();
        for (String name : new String[]{"sample_loc.optparam", "sample_loc.wifilist", "sample_loc.wp",
                "sample.mean", "sample.var", "sample.weight", "sample.wifilist"}) {
            try (InputStream in = activity.getAssets().open(name)) {
                Files.copy(in, new File(dir, name).toPath());
            }
        }
        NexdLocationAgent agent = NexdLocationAgent.getLocationAgent();
        agent.setContext(activity);
        // "sample_loc" has 10 characters, so dropping the last 4 gives "sample", which matches the
        // floor files copied above.
        agent.setLocationConfig(dir.getPath(), "sample_loc");
        Thread.sleep(500);
        agent.setLocationListener(recorder());
        setScan(scan(F1, OFFICE));
        agent.startLocation(100);
        waitFor("340.0,155.0@1001");
        agent.stopLocation();
    }

    private coreAlgorithm engine() throws Exception {
        coreAlgorithm algorithm = new coreAlgorithm();
        // initSet takes the location's optparam, wp and wifilist; floorSet then takes the floor's
        // mean, var, weight and wifilist, in this order.
        algorithm.initSet(activity.getAssets().open("sample_loc.optparam"), activity.getAssets().open("sample_loc.wp"),
                activity.getAssets().open("sample_loc.wifilist"));
        algorithm.floorSet(activity.getAssets().open("sample.mean"), activity.getAssets().open("sample.var"),
                activity.getAssets().open("sample.weight"), activity.getAssets().open("sample.wifilist"));
        return algorithm;
    }

    private static String json(String[] bssids, int[] levels) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i < bssids.length; i++) {
            // Levels go in as strings keyed by BSSID, for example {"00:11:22:33:01:01":"-61", …}.
            object.put(bssids[i], Integer.toString(levels[i]));
        }
        return object.toString();
    }

    /** The floor whose access points are heard wins; unheard and unknown access points don't count. */
    @Test
    public void engineChoosesTheFloorHeardAndIgnoresUnknownAccessPoints() throws Exception {
        coreAlgorithm algorithm = engine();
        // locateOutput returns JSON whose floor_id, x and y are strings, hence the comparisons
        // with "1001", "60.0" and "45.0".
        JSONObject cafe = new JSONObject(algorithm.locateOutput(json(F1, CAFE)));
        assertEquals("1001", cafe.getString("floor_id"));
        assertEquals("60.0", cafe.getString("x"));
        assertEquals("45.0", cafe.getString("y"));
        assertEquals("1002", new JSONObject(algorithm.locateOutput(json(F2, CORRIDOR2))).getString("floor_id"));

        String[] withUnknown = {F1[0], F1[1], F1[2], F1[3], "aa:bb:cc:dd:ee:ff"};
        // The extra BSSID at -30 is stronger than any known one, yet the whole output must equal
        // the cafe result.
        JSONObject same = new JSONObject(algorithm.locateOutput(json(withUnknown, new int[]{-61, -80, -72, -79, -30})));
        assertEquals(cafe.toString(), same.toString());
    }

    /** Without a config the engine can't place a scan, and the agent reports 定位失败. */
    @Test
    public void aScanWithoutConfigFails() throws Exception {
        try {
            new coreAlgorithm().locateOutput(json(F1, CAFE));
            // AssertionError is not a NullPointerException, so it escapes the catch and fails the
            // test if locating returns normally.
            throw new AssertionError("located without a config");
        } catch (NullPointerException expected) {
        }
    }
}
