package cn.belverel.map;

import cn.belverel.map.location.collector.bean.WifiDataResult;

import java.util.List;

/**
 * Receives collected Wi-Fi scan results with the cell signal strength in dBm, or a failure message.
 */
public interface NexdLocationSignalListener {
    void onLocationSuccess(List<WifiDataResult>wifiDataArr,int dbm);
    void onLocationFailed(String message);

}
