/*
 * Unit tests for small helpers of the map library. They cover WiFi level smoothing across
 * successive scans, JSON text parsed into maps and lists, and a building's floor list read from
 * XML. The WiFi helpers keep history between static calls, so each result in the first test
 * depends on the calls made before it in that test.
 */
package cn.belverel.map.rendering.core.helper;

import static org.junit.Assert.assertEquals;

import cn.belverel.map.location.collector.bean.WifiDataResult;
import cn.belverel.map.rendering.core.componet.data.Floors;
import cn.belverel.map.rendering.core.signal.WifiSignalDeal;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Builds a scan of two access points with the given levels.
     */
    private static List<WifiDataResult> scan(String bssid, int level, String other, int otherLevel) {
        List<WifiDataResult> list = new ArrayList<>();
        for (Object[] ap : new Object[][]{{bssid, level}, {other, otherLevel}}) {
            WifiDataResult result = new WifiDataResult();
            result.setBssid((String) ap[0]);
            result.setLevel((Integer) ap[1]);
            list.add(result);
        }
        return list;
    }

    /**
     * When a BSSID repeats, the last level wins.
     */
    private static Map<String, Integer> levels(List<WifiDataResult> results) {
        Map<String, Integer> map = new HashMap<>();
        for (WifiDataResult result : results) {
            map.put(result.getBssid(), result.getLevel());
        }
        return map;
    }

    /** The plain average keeps the last 3 scans; the weighted one averages up to the last 5 readings. */
    @Test
    public void smoothsLevelsPerAccessPointOverTheLastScans() {
        WifiSignalHelper.getAvgWifiDataResult(scan("a", -90, "b", -40));
        WifiSignalHelper.getAvgWifiDataResult(scan("a", -60, "b", -40));
        WifiSignalHelper.getAvgWifiDataResult(scan("a", -70, "b", -40));
        // The plain average keeps only the last three levels for a: (-60 - 70 - 71) / 3 = -67. The
        // first level, -90, has dropped out.
        Map<String, Integer> avg = levels(WifiSignalHelper.getAvgWifiDataResult(scan("a", -71, "b", -40)));
        assertEquals(Integer.valueOf(-67), avg.get("a"));
        assertEquals(Integer.valueOf(-40), avg.get("b"));
        assertEquals(2, avg.size());

        // Access point c has a single reading, so its weighted value is that reading, -50.
        Map<String, Integer> weighted = levels(WifiSignalHelper.getWeightedAvgWifiDataResult(scan("a", -60, "c", -50)));
        assertEquals(Integer.valueOf(-65), weighted.get("a"));
        assertEquals(Integer.valueOf(-50), weighted.get("c"));

        WifiSignalDeal deal = new WifiSignalDeal();
        for (int level : new int[]{-90, -60, -62, -64, -66, -68}) {
            deal.add(level);
        }
        // -64 equals the plain mean of the last five values, -60 to -68.
        assertEquals(-64, deal.getWeightedAvgValue());
    }

    /** The route and search replies are read as plain values; text that is no JSON object gives null. */
    @Test
    public void parsesJsonObjectsIntoPlainValues() {
        // JSON objects become Maps, arrays become Lists, numbers become Numbers and null stays
        // null. The string "60" is not turned into a number.
        Map<String, Object> map = new JsonParseUtil().parse("{\"isSuccess\":true,\"results\":[{\"x\":\"60\",\"n\":2.5,\"o\":null}]}");
        assertEquals(Boolean.TRUE, map.get("isSuccess"));
        Map<?, ?> first = (Map<?, ?>) ((List<?>) map.get("results")).get(0);
        assertEquals("60", first.get("x"));
        assertEquals(2.5, ((Number) first.get("n")).doubleValue(), 0);
        assertEquals(null, first.get("o"));
        // A top-level array or text that is not JSON gives null rather than an exception.
        assertEquals(null, new JsonParseUtil().parse("[1,2]"));
        assertEquals(null, new JsonParseUtil().parse("<html>"));
    }

    @Test
    public void readsTheBuildingsFloorList() {
        String xml = "<mall id=\"100\" name=\"Sample Building\" floorcount=\"2\">"
                + "<floor id=\"1001\" string=\"F1\"/><floor id=\"1002\" string=\"F2\"/></mall>";
        // Mall attributes become the id, name and floor count. Floor elements fill a map from the
        // long floor id to its display string.
        Floors floors = FloorsUtils.getFloorsUtils().getFloors(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals(100, floors.getId());
        assertEquals("Sample Building", floors.getName());
        assertEquals(2, floors.getFloorCount());
        assertEquals("F1", floors.getFloors().get(1001L));
        assertEquals("F2", floors.getFloors().get(1002L));
    }
}
