/*
 * Callback contract for Bluetooth collection: one result per success, plus the shared onFailed.
 */
package cn.belverel.map.location.collector.listener;

import cn.belverel.map.location.collector.bean.BluetoothDataResult;

public interface BluetoothCollrctorResultListener extends  ICollectorResult {

    public void onSuccess(final String scanId, BluetoothDataResult bluetoothDataResult);
}
