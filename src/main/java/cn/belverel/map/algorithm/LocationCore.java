/*
 * Turns a JSON signal reading into a classifier input vector and locates it with
 * LocationAlgorithm. _parse_input builds a vector with one slot per name in clf.wifi_list, filled
 * from the matching JSON keys. _locate runs the algorithm on that vector and stamps the given
 * floor id onto the result. The slot order therefore has to match the column order of the
 * classifier's mean and variance rows.
 */
package cn.belverel.map.algorithm;

import cn.belverel.map.rendering.core.helper.JsonParseUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationCore {
    private NB_Classifier clf;
    private LocationAlgorithm algo;
    private String DEFAULTFLOOR = "101001040002";

    public LocationCore() {
        this.algo = new LocationAlgorithm();
    }

    public void showClassifier() {
        for (String wifi : this.clf.wifi_list) {
            System.out.println(wifi);
        }
    }

    private Location_Result _locate(Double[] input, String floor_id) {
        Location_Result res = this.algo.locateCoordinate(input, this.clf);
        res.setfloor_id(floor_id);
        return res;
    }

    private Double[] _parse_input(String wifi_input) throws JSONException {
        JsonParseUtil json_parser = new JsonParseUtil();
        Map<String, Object> json_res = json_parser.parse(wifi_input);
        // Initialize all the signal values to zero
        Double[] test = new Double[this.clf.wifi_list.length];
        for (int i = 0; i < test.length; i++) {
            test[i] = 0.0;
        }
        // Filling in the embedding
        for (String key : json_res.keySet()) {
            // Keys that are not in wifi_list are dropped, and unlisted slots stay 0, which the
            // scorer skips. Each matched value must be a String holding a number, or the cast or
            // the parse throws.
            int index = _search_in_array(this.clf.wifi_list, key);
            if (index != -1) {
                test[index] = Double.parseDouble((String) json_res.get(key));
            }
        }
        return test;
    }

    /**
     * Linear scan that returns the first equal entry, or -1 when there is none.
     */
    private int _search_in_array(String[] list, String target) {
        int ind = -1;
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(target)) {
                ind = i;
                return ind;
            }
        }
        return ind;
    }

    private String _output_json(Location_Result res) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("floor_id", res.floor_id);
        obj.put("x", "167.0");
        obj.put("y", "88.0");
        return obj.toString();
    }

}
