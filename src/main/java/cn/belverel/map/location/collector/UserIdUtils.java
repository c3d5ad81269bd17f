/*
 * Process-wide singleton that derives a user id from the WiFi MAC address and keeps a task id that
 * a timer refreshes. startTaskId schedules a runnable that rehashes the current time together with
 * the user id and hands the new task id to the registered listener; stopTaskId cancels that timer.
 */
package cn.belverel.map.location.collector;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import cn.belverel.map.location.collector.listener.TimerTaskListener;
import cn.belverel.map.location.task.core.TaskExecutor;
import cn.belverel.map.location.utils.MD5Util;

import java.util.Timer;

/**
 * 用户Id（userId）：手机MAC地址的MD5-32位
 * 任务Id（taskId）：编号当前系统时间+userId的md5-16 位
 * From Android 6 every device reports the same placeholder MAC, 02:00:00:00:00:00; there the user
 * id is the MD5-32 of the device's ANDROID_ID instead.
 */
public class UserIdUtils {

    private String task_Id = "";
    private TimerTaskListener timerTaskListener;
    private long time;
    private Timer timer;

    public static UserIdUtils getInstance() {
        return SingletonHolder.getInstance();
    }

    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first loaded, on the first getInstance call; class
         * initialization runs once, so only one instance exists.
         */
        private static UserIdUtils instance = new UserIdUtils();

        public static UserIdUtils getInstance() {
            return instance;
        }
    }


    private UserIdUtils() {
        time = System.currentTimeMillis();
        // Until the timer first runs, the task id is the MD5-16 of the construction time alone,
        // without a user id.
        task_Id = MD5Util.parseStrToMd5L16(Long.toString(time));
    }

    //Mac地址
    public String getMacAddress(Context context) {

        String mac = "";
        WifiManager wifiMng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfor = wifiMng.getConnectionInfo();
        mac = wifiInfor.getMacAddress();

        return mac;
    }


    public void setTimerTaskListener(TimerTaskListener timerTaskListener) {
        this.timerTaskListener = timerTaskListener;
    }

    /**
     * With the default collector_task_delay of 5000, integer division passes 1250 and 5000 to
     * TaskExecutor.startTimerTask. The runnable computes the user id once, here, not on every run.
     */
    public void startTaskId(CollectorConfig collectorConfig,Context context){

        //开启定时器
        timer = TaskExecutor.startTimerTask(new TaskIdRunnable(context), collectorConfig.collector_task_delay / 4, collectorConfig.collector_task_delay);

    }

    public void stopTaskId(){
        if (timer != null){

            timer.cancel();
        }
    }

    public String getUserId(Context context) {
        String mac = getMacAddress(context);
        if ("02:00:00:00:00:00".equals(mac)) {
            mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return MD5Util.parseStrToMd5L32(mac);
    }

    public String getTask_Id() {
        return task_Id;
    }

    private class TaskIdRunnable implements Runnable {

        private String userId;

        private TaskIdRunnable(Context context) {
            this.userId = getUserId(context);
        }

        @Override
        public void run() {
            time = System.currentTimeMillis();
            task_Id = MD5Util.parseStrToMd5L16(Long.toString(time) + userId);

            // setTimerTaskListener must have been called before the first run, because the
            // listener is invoked directly.
            timerTaskListener.timerTaskCallback(task_Id);
        }
    }
}
