package cn.belverel.map.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the host for ExampleActivity under Robolectric and no more: grants the permissions, sets
 * the Wi-Fi scans of a short walk, taps a room, runs the main looper, prints the SDK's callbacks
 * and saves the screen to target/example.png. The map server stand-in must be running (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleLauncher {

    private static final String[] BSSIDS = {"00:11:22:33:01:01", "00:11:22:33:01:02", "00:11:22:33:01:03", "00:11:22:33:01:04"};
    /** What the first floor's access points give at the Cafe (60,45) and by Office A (340,155). */
    private static final int[][] WALK = {{-61, -80, -72, -79}, {-81, -72, -79, -62}};

    private int printed;
    /** The scan heard where the device stands; set again on each step, as the collector clears the host's list. */
    private List<ScanResult> place = new ArrayList<>();

    @Test
    public void run() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_SERVER_URL, System.getProperty("example.server", "http://127.0.0.1"));
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();

        for (int[] levels : WALK) {
            place = scan(levels);
            runUntil("onLocationSuccess", 20000);
        }
        float[] toilet = screenPoint(activity.mapView, 280, 45);
        tap(activity.mapView, toilet[0], toilet[1]);
        runUntil("onPlanningLiesman", 10000);
        runUntil("", 1500);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/example.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + png.getAbsolutePath());
        activity.finish();
    }

    private static List<ScanResult> scan(int[] levels) {
        List<ScanResult> list = new ArrayList<>();
        for (int i = 0; i < BSSIDS.length; i++) {
            ScanResult result = new ScanResult();
            result.BSSID = BSSIDS[i];
            result.SSID = "sample";
            result.level = levels[i];
            result.frequency = 2412;
            list.add(result);
        }
        return list;
    }

    /** Runs the main looper, printing the example's log, until a new line starts with the word. */
    private void runUntil(String word, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        boolean seen = false;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        while (System.currentTimeMillis() < end && !seen) {
            shadowOf(wifi).setScanResults(new ArrayList<>(place));
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(ExampleActivity.TAG);
            for (; printed < logs.size(); printed++) {
                System.out.println(logs.get(printed).msg);
                seen |= !word.isEmpty() && logs.get(printed).msg.startsWith(word);
            }
            Thread.sleep(20);
        }
    }

    /** The screen point of a map point, from the view's own screen-to-map mapping (no rotation). */
    private static float[] screenPoint(View mapView, float x, float y) {
        cn.belverel.map.rendering.core.componet.SVGMapView view = (cn.belverel.map.rendering.core.componet.SVGMapView) mapView;
        float[] origin = view.getMapCoordinateWithScreenCoordinate(0, 0);
        float[] unit = view.getMapCoordinateWithScreenCoordinate(100, 100);
        return new float[]{(x - origin[0]) * 100 / (unit[0] - origin[0]), (y - origin[1]) * 100 / (unit[1] - origin[1])};
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
