/*
 * Default Bluetooth listener: successes are ignored, and failures log a fixed line under the
 * class's simple name.
 */
package cn.belverel.map.location.collector.listener;

import cn.belverel.map.location.collector.bean.BluetoothDataResult;
import cn.belverel.map.location.utils.Log;

final class DefaultBluetoothCollectorResultListener implements BluetoothCollrctorResultListener {
    @Override
    public void onSuccess(String scanId, BluetoothDataResult bluetoothDataResult) {

    }

    /**
     * The message, scanId and failed_id are not included in the log line.
     */
    @Override
    public void onFailed(String scanId, int failed_id, String message) {
        Log.d(DefaultBluetoothCollectorResultListener.class.getSimpleName(), "## onFailed");
    }
}
