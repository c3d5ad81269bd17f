/*
 * Callback contract for baseband collection: one result object per success, plus the shared
 * onFailed.
 */
package cn.belverel.map.location.collector.listener;

import cn.belverel.map.location.collector.bean.BasebandDataResult;

public interface BasebandCollectorResultListener extends ICollectorResult {
    public void onSuccess(String scanId, BasebandDataResult basebandDataResult);
}
