/*
 * Buffers Wi-Fi scan results as '#'-separated text lines in one shared instance and periodically
 * appends the buffer to a DiskLruCache entry keyed by scan id. getInstance overwrites the static
 * user id, scan id and cache, so the latest caller's values apply to the next cacheWifiData. Each
 * cacheWifiData call runs a SimpleSafeTask that adds its batch to the shared builder and counts
 * the call. On a count of ten, the task writes out the buffer and clears it.
 */
package cn.belverel.map.location.collector.util;

import android.annotation.TargetApi;
import android.os.Build;

import com.jakewharton.disklrucache.DiskLruCache;
import cn.belverel.map.location.collector.bean.WifiDataResult;
import cn.belverel.map.location.task.core.SimpleSafeTask;
import cn.belverel.map.location.utils.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

class PassiveModeDataUtil {

    /**
     * Written by every getInstance call; each CacheThread copies them when it is built, so a later
     * getInstance does not alter a task already created.
     */
    private static String userId;
    private static String scanId;
    private static DiskLruCache diskLruCache;

    /**
     * Shared by all tasks and grows until the next write.
     */
    StringBuilder wifiStringBuilder;
    /**
     * Counts cacheWifiData tasks between writes.
     */
    private int taskCount;

    private PassiveModeDataUtil() {
        taskCount = 0;
        wifiStringBuilder = new StringBuilder();
    }

    public static PassiveModeDataUtil getInstance(String userId, String scanId, DiskLruCache diskLruCache) {
        PassiveModeDataUtil.userId = userId;
        PassiveModeDataUtil.scanId = scanId;
        PassiveModeDataUtil.diskLruCache = diskLruCache;
        return SingletonHolder.getInstance();
    }

    public void cacheWifiData(List<WifiDataResult> scanResults) {
        new CacheThread(userId, scanId, diskLruCache, scanResults).execute();
    }

    private static class SingletonHolder {
        private static PassiveModeDataUtil instance = new PassiveModeDataUtil();

        public static PassiveModeDataUtil getInstance() {
            return instance;
        }
    }

    private class CacheThread extends SimpleSafeTask {

        private String userId;
        private String scanId;
        private DiskLruCache diskLruCache;
        private List<WifiDataResult> scanResults;

        private CacheThread(String userId, String scanId, DiskLruCache diskLruCache, List<WifiDataResult> scanResults) {
            this.userId = userId;
            this.scanId = scanId;
            this.diskLruCache = diskLruCache;
            this.scanResults = scanResults;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        protected Object doInBackgroundSafely() throws Exception {
            // Each result becomes one line:
            // userId#id#ssid#bssid#capability#level#frequency#timestamp#singleIntensity. An empty
            // list adds nothing but still counts toward the write.
            int len = scanResults.size();
            for (int i = 0; i < len; i++) {
                WifiDataResult scanResult = scanResults.get(i);
                wifiStringBuilder.append(scanResult.getUserId()).append("#");
                wifiStringBuilder.append(scanResult.getId()).append("#");
                wifiStringBuilder.append(scanResult.getSsid()).append("#");
                wifiStringBuilder.append(scanResult.getBssid()).append("#");
                wifiStringBuilder.append(scanResult.getCapability()).append("#");
                wifiStringBuilder.append(scanResult.getLevel()).append("#");
                wifiStringBuilder.append(scanResult.getFrequency()).append("#");
                wifiStringBuilder.append(scanResult.getTimestamp()).append("#");
                wifiStringBuilder.append(scanResult.getSingleIntensity());
                wifiStringBuilder.append("\n");
            }
            // Trace: the count starts at 0 and reaches 10 after the tenth task, so the eleventh
            // task writes eleven batches. Reset to 1 and incremented to 2, the count reaches 10
            // again on the nineteenth task, so the twentieth task writes batches twelve to twenty,
            // and each later write holds nine batches.
            if (taskCount == 10) {
                try {
                    // The whole buffer is appended to the entry keyed by scanId at index 0, encoded
                    // with the platform default charset.
                    DiskLruCache.Editor editor = diskLruCache.edit(scanId);
                    String earlier = editor.getString(0);
                    try (OutputStream wifiOutPut = editor.newOutputStream(0)) {
                        wifiOutPut.write(((earlier == null ? "" : earlier) + wifiStringBuilder).getBytes());
                    }
                    // commit publishes the new value, and flush writes the cache journal to disk.
                    editor.commit();
                    diskLruCache.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    System.gc();
                }
                // The buffer is cleared even when the write threw an IOException, so those lines
                // are not retried.
                wifiStringBuilder.delete(0, wifiStringBuilder.length());
                taskCount = 1;
                Log.d("cn.belverel.collection", "" + wifiStringBuilder.toString());
            }
            taskCount++;
            return null;
        }
    }
}
