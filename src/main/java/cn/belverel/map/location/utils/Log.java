package cn.belverel.map.location.utils;

/**
 * The SDK's logging front: each call goes to android.util.Log with the message as text.
 */
public class Log {

    public static void d(String tag, Object message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, Object message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, Object message) {
        android.util.Log.e(tag, String.valueOf(message));
    }
}
