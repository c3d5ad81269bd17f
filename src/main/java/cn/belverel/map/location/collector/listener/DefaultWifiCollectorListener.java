/*
 * Default Wi-Fi listener whose callbacks do nothing, so a collector given no listener still has
 * one to call.
 */
package cn.belverel.map.location.collector.listener;

import cn.belverel.map.location.collector.bean.WifiDataResult;

import java.util.List;

final class DefaultWifiCollectorListener implements WifiCollectorResultListener {
    @Override
    public void onSuccess(String scanId,List<WifiDataResult> wifiDataResults) {
    }

    @Override
    public void onFailed(String scanId,int failed_id, String message) {
    }
}
