/*
 * Default baseband listener that only logs, under a fixed tag: "success", or "failed " followed by
 * the message.
 */
package cn.belverel.map.location.collector.listener;

import cn.belverel.map.location.collector.bean.BasebandDataResult;
import cn.belverel.map.location.utils.Log;

public class DefaultBasebandCollectorResultListener implements BasebandCollectorResultListener{
    @Override
    public void onSuccess(String scanId, BasebandDataResult basebandDataResult) {
        Log.d("DefaultBasebandCollectorResultListener","success");
    }

    /**
     * scanId and failed_id are ignored; only the message reaches the log.
     */
    @Override
    public void onFailed(String scanId, int failed_id, String message) {
        Log.d("DefaultBasebandCollectorResultListener","failed " + message);
    }
}
