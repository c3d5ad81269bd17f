package cn.belverel.map;

import cn.belverel.map.location.collector.bean.WifiDataResult;

import java.util.List;

/**
 * Receives collected Wi-Fi scan results with a delay value, or a failure message.
 */
public interface NexdLocationSignalListener {
    void onLocationSuccess(List<WifiDataResult>wifiDataArr,int delay);
    void onLocationFailed(String message);

}
