/*
 * Shared Robolectric setup for the map view tests. It puts an SVGMapView of exactly W x H in an
 * Activity, records SVGMapViewListener callbacks as strings in events and pumps the main looper
 * until one arrives. It also renders the view into fresh bitmaps and builds MotionEvents for taps,
 * drags and pinches. Tests drive the view, read callbacks in order through await(), and locate
 * pixels with at(), which holds only while the map is fitted. The @After restores the BitmapUtils
 * statics, because they outlive a single test.
 */
package cn.belverel.map.rendering;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.belverel.map.rendering.core.SVGMapBaseOverlay;
import cn.belverel.map.rendering.core.componet.SVGMapView;
import cn.belverel.map.utils.BitmapUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * An SVGMapView of 600 x 400 in an Activity. The sample floors (400 x 200) fit at scale 1.5, so
 * map (x, y) shows at screen (1.5x, 50 + 1.5y) until the map is moved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MapTestBase {
    static final int W = 600, H = 400;
    static final int ROOM = 0xFFFFE0B2, TOILET = 0xFFB3E5FC, LOBBY = 0xFFC8E6C9, CORRIDOR = 0xFFEEEEEE;

    protected Activity activity;
    /**
     * Each test gets a new view and activity from setUpView.
     */
    protected SVGMapView view;
    /** Callbacks in the order they came, as short strings. */
    protected final List<String> events = new ArrayList<String>();
    /**
     * Set by onGetCurrentMap before the "map" event is added, so it is ready when await() returns
     * that event.
     */
    protected Bitmap currentMap;

    protected final SVGMapViewListener listener = new SVGMapViewListener() {
        public void onMapLoadComplete(long floorId, String floorName) { events.add("complete " + floorId + " " + floorName); }
        public void onMapLoadError() { events.add("error"); }
        public void onGetCurrentMap(Bitmap map) { currentMap = map; events.add("map"); }
    };

    /** Counts the calls an overlay gets. */
    static class CountingOverlay extends SVGMapBaseOverlay {
        /**
         * Each callback appends one word, so the order of calls can be compared as a single
         * string.
         */
        final StringBuilder calls = new StringBuilder();
        public void onDestroy() { calls.append("destroy "); }
        public void onPause() { calls.append("pause "); }
        public void onResume() { calls.append("resume "); }
        public void onTap(MotionEvent event) { calls.append("tap "); }
        public void draw(Canvas canvas, Matrix matrix, float zoom, float degrees) { }
    }

    @Before
    public void setUpView() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new SVGMapView(activity);
        // The view needs exact bounds before a map loads, because the fit to scale 1.5 depends on
        // the 600 x 400 size.
        activity.setContentView(view, new ViewGroup.LayoutParams(W, H));
        layout();
        view.registerMapViewListener(listener);
    }

    @After
    public void resetBitmapUtils() {
        // These statics are changed by tests, some through the location agent. Restoring them
        // keeps one test's text size, label threshold or highlight from reaching the next.
        BitmapUtils.TEXTSIZE = 24;
        BitmapUtils.SHOWTEXTSIZE = 2;
        BitmapUtils.color = 0xFFFFC107;
        BitmapUtils.hightLight = false;
    }

    protected void layout() {
        // EXACTLY specs force the view to W x H whatever it would ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, W, H);
    }

    /** Runs the UI thread until a callback comes, and returns it. */
    protected String await() throws InterruptedException {
        // Up to 500 rounds, each idling the main looper and then sleeping 10 ms, bound the wait at
        // about 5 s before the assertion fails.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("no callback", events.isEmpty());
        // Removes the oldest event, so successive calls read callbacks in the order they came.
        return events.remove(0);
    }

    protected void loadFloor1() throws Exception {
        view.loadMap(activity.getAssets(), "1001.svg");
        assertEquals("complete 1001 F1", await());
    }

    protected String asset(String name) throws Exception {
        try (InputStream in = activity.getAssets().open(name); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so the first token is the whole
            // file. An empty asset would make next() throw.
            return s.useDelimiter("\\A").next();
        }
    }

    protected Bitmap render() {
        // Each render starts from a fully transparent bitmap, so pixels the view leaves unpainted
        // read as 0.
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pixel at map point (x, y) while the map is fitted. */
    static int at(Bitmap b, float x, float y) {
        // Example: map (60, 45) gives screen (90, 117.5), and Math.round sends 117.5 to 118.
        return b.getPixel(Math.round(1.5f * x), Math.round(50 + 1.5f * y));
    }

    /** Sends a touch with one or two pointers, xs and ys given as x0, y0, x1, y1. */
    protected void touch(int action, float... xy) {
        int n = xy.length / 2;
        // Pointer ids run 0 to n - 1 in argument order.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // No meta or button state, a precision of 1 in both axes, and device, edge flags, source
        // and flags all 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(e);
        // The event is recycled only after dispatch has returned.
        e.recycle();
    }

    protected void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    protected void drag(float x, float y, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The move goes halfway and then the rest, so the view sees two separate MOVE steps.
        touch(MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }
}
