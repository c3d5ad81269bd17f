/*
 * Callback contract for Wi-Fi collection: a list of results per success, plus the shared onFailed.
 */
package cn.belverel.map.location.collector.listener;

import cn.belverel.map.location.collector.bean.WifiDataResult;

import java.util.List;

public interface WifiCollectorResultListener  extends  ICollectorResult{

    /**
     * WifiCollectorTask passes its live round list here; it appends to that list on later
     * broadcasts and clears it on stop.
     */
    public void onSuccess(final String scanId, List<WifiDataResult> wifiDataResults);

}
