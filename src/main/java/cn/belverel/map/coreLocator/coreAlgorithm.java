/*
 * Front end for a Wi-Fi location pipeline in which a location engine, a Wi-Fi extractor and a
 * floor detector all read the same signal JSON string. initSet loads the engine parameters,
 * waypoint coordinates and Wi-Fi name list, and floorSet loads the floor model. Both should run
 * before locateOutput. locateOutput takes coordinates from the engine and a floor id from the
 * detector, and returns them as a JSON object with string fields floor_id, x and y.
 */
package cn.belverel.map.coreLocator;

import cn.belverel.map.location.utils.Log;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class coreAlgorithm {

    private coreLocationEngine cl;
    private coreWifiExtractor cw;
    private coreFloorDetection cfd;

    public coreAlgorithm() {
        this.cl = new coreLocationEngine();
        this.cw = new coreWifiExtractor();
        this.cfd = new coreFloorDetection();
    }

    /**
     * The load order differs from the parameter order: options first, then the Wi-Fi list, then
     * waypoints. The loader closes each stream after reading it.
     */
    public void initSet(InputStream optpath,
                        InputStream pospath,
                        InputStream wifilistpath) throws IOException {
        coreFileLoader cf = new coreFileLoader();
        cf.loadOptParams(optpath);
        cf.loadWifiList(wifilistpath);
        cf.loadWp(pospath);
        this._initSet(cf.opt_params, cf.wp, cf.wifi_list);
        cf = null;
        System.gc();
    }

    public void floorSet(InputStream mean,
                         InputStream var,
                         InputStream weight,
                         InputStream wifilist) throws IOException {
        this.cfd.loadConfiguration(mean, var, weight, wifilist);
    }

    // pass the loaded parameters to the location engine and the wifi extractor
    private void _initSet(Double[][] opt,
                          Double[][] pos,
                          String[] wifilist) {
        this.cl.initMarkov(opt, pos);
        this.cw.setWifiList(wifilist);
    }

    public Double[] locate(String wifi) throws JSONException {
        Double[] res = this.cl.locate(this.cw.extractWifi(wifi));
        return res;
    }

    private Double[] locate_floor(String wifi) {
        Double[] res = new Double[2];
        res[0] = Math.random()*200;
        res[1] = Math.random()*200;
        return res;
    }

    public String locateOutput(String wifi) throws JSONException {
        Log.d("Debug_round1", "Location Service Started");
        return this._outputFormat(this.locate(wifi), this.floorDetection(wifi));
    }

    /**
     * Passes the shared extractor cw, but the vector is built against the detector's own wifilist
     * rather than the extractor's list.
     */
    private String floorDetection(String wifi) throws JSONException {
        String floor_id = this.cfd.floorDetection(wifi, this.cw);
        return floor_id;
    }

    /**
     * res must hold at least two values. For example, {3.5, 7.0} with floor F gives floor_id "F",
     * x "3.5" and y "7.0".
     */
    private String _outputFormat(Double[] res, String floorID) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("floor_id", floorID);
        obj.put("x", Double.toString(res[0]));
        obj.put("y", Double.toString(res[1]));
        return obj.toString();
    }

}
