/*
 * Tests the floor-map view end to end on the base class's 600 x 400 view. Each test loads floor
 * 1001, waits for the listener callback through await(), then renders into a fresh bitmap and
 * checks pixels at map points through at(). The tests cover loading from text, streams and assets,
 * the parsed feature data, labels and icon overlays, switching floors with the max zoom given, the
 * asynchronous snapshot and offline POI search. Settings made through the location agent are
 * undone by the base class's @After, which restores the BitmapUtils statics.
 */
package cn.belverel.map.rendering;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import cn.belverel.map.NexdLocationAgent;
import cn.belverel.map.POISearchListener;
import cn.belverel.map.rendering.core.componet.LogoOverlay;
import cn.belverel.map.rendering.core.componet.data.Feature;
import cn.belverel.map.rendering.core.componet.data.FloorsFeature;

import java.util.List;

import org.junit.Test;

/**
 * Floor view: load and show a floor, labels and icons, switch floors, snapshot, offline POI search.
 */
public class FloorMapViewTest extends MapTestBase {
    /**
     * Exact ARGB values the icon bitmaps leave on the canvas. Pixels matching them are also
     * skipped by MapInteractionTest's grid check.
     */
    static final int BLUE_ICON = 0xFF1E88E5, GREEN_ICON = 0xFF43A047, RED_ICON = 0xFFE53935;

    @Test
    public void loadAndShowFloor() throws Exception {
        // asset() returns the whole SVG text, so this is the String overload fed with map content.
        // The next call feeds the same file as an InputStream, and both must report floor 1002.
        view.loadMap(asset("1002.svg"));
        assertEquals("complete 1002 F2", await());
        view.loadMap(activity.getAssets().open("1002.svg"));
        assertEquals("complete 1002 F2", await());
        loadFloor1();
        assertTrue(view.isMapLoadFinsh());
        assertEquals(1001, view.getCurrentRenderingFloorId());
        FloorsFeature floor = view.getFloorFeature();
        assertEquals("SampleBuilding", floor.getLocation());
        // getFeatures() holds one map per layer, keyed by feature id as a long. Layer 0 of floor
        // 1001 holds the seven rooms.
        Feature cafe = floor.getFeatures().get(0).get(100101L);
        assertEquals("Cafe", cafe.getName());
        // The centre is the middle of the Cafe's rect: x 0..120 and y 0..90 give (60, 45).
        assertEquals(60, cafe.getCenter_x(), 0.01);
        assertEquals(45, cafe.getCenter_y(), 0.01);
        assertEquals(7, floor.getFeatures().get(0).size());

        Bitmap b = render();
        assertEquals(ROOM, at(b, 20, 20));
        assertEquals(TOILET, at(b, 250, 20));
        assertEquals(LOBBY, at(b, 20, 190));
        assertEquals(CORRIDOR, at(b, 200, 100));
        // Screen y 20 lies in the 50 px band the fit leaves above the map. The fresh bitmap is
        // never painted there, so the pixel stays transparent 0.
        assertEquals(0, b.getPixel(300, 20)); // above the fitted map

        view.loadMap("1003.svg"); // no such floor among the assets
        assertEquals("error", await());
    }

    @Test
    public void labelsAndIcons() throws Exception {
        NexdLocationAgent agent = NexdLocationAgent.getLocationAgent();
        // The test sets the text size to 40 but leaves the show threshold alone, so the first
        // render must draw no names.
        agent.setTextSize(40);
        loadFloor1();
        // zoom 1 is not above max 3 less SHOWTEXTSIZE 2: icons but no names
        Bitmap b = render();
        // Zero dark rows in the Cafe's box means no label text was drawn there.
        assertEquals(0, darkRows(b, 20, 100, 10, 50));
        // These are map points. at() turns (288, 53) into screen (432, 130).
        assertEquals(BLUE_ICON, at(b, 288, 53));
        assertEquals(GREEN_ICON, at(b, 368, 53));
        assertEquals(RED_ICON, at(b, 368, 163));

        agent.setShowTextSize(3);
        b = render();
        // "Cafe" at 40 px stands taller than the default 24 px would
        assertTrue(darkRows(b, 20, 100, 10, 50) > 24);

        // A LogoOverlay draws the icons where the matrix puts the centres.
        Bitmap plain = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // Zoom 1 with a shift of -200 moves icon centres from map (288, 53) and (368, 163) to (88,
        // 53) and (168, 163). The checked pixels lie 3 px up and to the left of those points,
        // inside each icon.
        Matrix m = new Matrix();
        m.setTranslate(-200, 0);
        new LogoOverlay(view.getFloorFeature(), activity).draw(new Canvas(plain), m, 1, 0);
        assertEquals(BLUE_ICON, plain.getPixel(85, 50));
        assertEquals(RED_ICON, plain.getPixel(165, 160));
        assertEquals(0, plain.getPixel(10, 10));
    }

    /** Rows of the map box (x0..x1, y0..y1 in map units) holding a dark pixel. */
    static int darkRows(Bitmap b, int x0, int x1, int y0, int y1) {
        int rows = 0;
        // Uses the same fitted mapping as at(). For y0 10 and y1 50 the scan covers screen rows 65
        // to 124, and for x0 20 and x1 100 it covers columns 30 to 149. The break counts each row
        // at most once, so the result is at most the height of the box.
        for (int y = Math.round(50 + 1.5f * y0); y < Math.round(50 + 1.5f * y1); y++) {
            for (int x = Math.round(1.5f * x0); x < Math.round(1.5f * x1); x++) {
                int p = b.getPixel(x, y);
                // A pixel counts as dark when it is nearly opaque and each channel is below 90,
                // which text reaches but the pastel fills do not.
                if (Color.alpha(p) > 200 && Color.red(p) < 90 && Color.green(p) < 90 && Color.blue(p) < 90) {
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }

    @Test
    public void switchFloors() throws Exception {
        loadFloor1();
        // The AssetManager overload takes the floor id without ".svg". The layout pass that
        // follows runs before the load completes.
        view.setCurrentFloor(activity.getAssets(), "1002", listener);
        layout();
        assertEquals("complete 1002 F2", await());
        assertEquals(1002, view.getCurrentRenderingFloorId());
        // Map (20, 190) lies in the lower-left room, which is the Lobby on F1 and a Room-coloured
        // Lab on F2.
        assertEquals(ROOM, at(render(), 20, 190)); // Lab where F1 has the Lobby

        // This overload also sets the max zoom and installs an other-click listener.
        view.setCurrentFloor(activity.getAssets().open("1001.svg"), listener, 4f, new SVGMapViewOtherClickListener() {
            public void onClick(float x, float mapX, float mapY, float zoom) { events.add("other"); }
        });
        layout();
        assertEquals("complete 1001 F1", await());
        assertEquals(4f, view.getMaxZoomValue(), 0);
        assertEquals(LOBBY, at(render(), 20, 190));
        // Screen (300, 200) is map (200, 100), in the corridor band y 90..110. It hits no POI, so
        // the other-click listener fires.
        tap(300, 200); // the corridor
        assertEquals("other", await());

        // The max zoom passed on each switch replaces the earlier one, so it goes from 4 to 5.
        view.setCurrentFloor(activity.getAssets(), "1002", listener, 5f);
        assertEquals("complete 1002 F2", await());
        assertEquals(5f, view.getMaxZoomValue(), 0);
        view.setCurrentFloor(activity.getAssets().open("1001.svg"), listener);
        assertEquals("complete 1001 F1", await());
        // The String forms open the asset "<floor_id>.svg" of the view's own context.
        view.setCurrentFloor("1002", listener);
        layout();
        assertEquals("complete 1002 F2", await());
        assertEquals(ROOM, at(render(), 20, 190));
        view.setCurrentFloor("1001", listener, 4f);
        assertEquals("complete 1001 F1", await());
        assertEquals(4f, view.getMaxZoomValue(), 0);
    }

    /**
     * getCurrentMap() answers through onGetCurrentMap, which stores the bitmap in currentMap
     * before the "map" event is read.
     */
    @Test
    public void snapshot() throws Exception {
        loadFloor1();
        view.getCurrentMap();
        assertEquals("map", await());
        // The snapshot has the view's size and the fitted layout, so at() reads it like a render.
        assertEquals(W, currentMap.getWidth());
        assertEquals(H, currentMap.getHeight());
        assertEquals(TOILET, at(currentMap, 250, 20));
        assertEquals(LOBBY, at(currentMap, 20, 190));
    }

    @Test
    public void poiSearch() throws Exception {
        loadFloor1();
        // Floor 1001 has exactly one POI with space type 2, the Toilet. Its distance is measured
        // from (0, 0) to its centre (280, 45), the middle of x 240..320 and y 0..90.
        List<POIData> toilets = view.poiSearch(2, 0, 0);
        assertEquals(1, toilets.size());
        POIData toilet = toilets.get(0);
        assertEquals(100103, toilet.getPoi_id());
        assertEquals("Toilet", toilet.getName());
        assertEquals(1001, toilet.getFloor_id());
        assertEquals((float) Math.hypot(280, 45), toilet.getDistance(), 0.01);

        NexdLocationAgent agent = NexdLocationAgent.getLocationAgent();
        agent.poiSearch(1001, 5, 0, 360, 100, new POISearchListener() {
            public void onSearchStart() { events.add("start"); }
            public void onSearchSuccess(List<POIData> pois) {
                events.add(pois.size() + " " + pois.get(0).getName() + " " + pois.get(0).getDistance());
            }
            public void onSearchFailed(String message) { events.add("failed"); }
        }, view);
        // await() pops events in arrival order, so onSearchStart must come before onSearchSuccess.
        assertEquals("start", await());
        assertEquals("1 Stairs 55.0", await());
        // The agent hands back the very FloorsFeature instance the view holds, not a copy.
        assertSame(view.getFloorFeature(), agent.getFloorsFeature(view));
    }
}
