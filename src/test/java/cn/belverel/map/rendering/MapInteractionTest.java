/*
 * Checks that touch input, rotation and centring move the drawing and
 * getMapCoordinateWithScreenCoordinate together on floor 1001. floor1Colour models F1's layout in
 * map units, and assertDrawingMatchesMapping compares a grid of rendered pixels against that model
 * through the view's own screen-to-map mapping. It stays valid after any pan, pinch or turn. Other
 * tests check tap routing to POI and other-click listeners with highlighting, and the drawing,
 * removal and lifecycle forwarding of overlays.
 */
package cn.belverel.map.rendering;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;

import cn.belverel.map.NexdLocationAgent;
import cn.belverel.map.utils.BitmapUtils;
import cn.belverel.map.rendering.overlay.SVGMapLineOverlay;
import cn.belverel.map.rendering.overlay.SVGMapLinesOverlay;

import java.util.Arrays;

import org.junit.Test;

/**
 * Map interaction: pan, zoom, rotate, taps with highlight, overlays.
 */
public class MapInteractionTest extends MapTestBase {
    /**
     * The ARGB value the line overlays paint.
     */
    static final int LINE = 0xFF3EBFC9;

    /** F1's fill at a map point, or 0 off the map or near a border. */
    static int floor1Colour(float x, float y) {
        // Points within 2 map units of any wall, including the outer edge, give 0, so anti-aliased
        // borders are never compared.
        if (x < 2 || x > 398 || y < 2 || y > 198 || Math.abs(y - 90) < 2 || Math.abs(y - 110) < 2) return 0;
        if (y > 90 && y < 110) return CORRIDOR;
        // The top row has walls at x 120, 240 and 320, and the bottom row at 160 and 320. The wall
        // at 120 splits two rooms that share the ROOM fill.
        float[] edges = y < 90 ? new float[]{120, 240, 320} : new float[]{160, 320};
        for (float e : edges) if (Math.abs(x - e) < 2) return 0;
        // Example: map (260, 20) has y below 90 and x between 240 and 320, so it gives TOILET.
        if (y < 90) return x < 240 ? ROOM : x < 320 ? TOILET : 0xFFD1C4E9;
        return x < 160 ? LOBBY : x < 320 ? ROOM : 0xFFF8BBD0;
    }

    /** Each screen point of a grid is drawn in the colour of the map point the view maps it to. */
    void assertDrawingMatchesMapping() {
        Bitmap b = render();
        int checked = 0;
        // The steps of 37 and 31 give a 17 x 13 grid of 221 points, sampled at odd offsets so they
        // do not line up with walls.
        for (int sx = 5; sx < W; sx += 37) {
            for (int sy = 5; sy < H; sy += 31) {
                float[] p = view.getMapCoordinateWithScreenCoordinate(sx, sy);
                int expected = floor1Colour(p[0], p[1]);
                // The band up to 2 units outside the map counts as on the map, so edge pixels
                // there are skipped. Points further out must be transparent.
                boolean onMap = p[0] >= -2 && p[0] <= 402 && p[1] >= -2 && p[1] <= 202;
                int got = b.getPixel(sx, sy);
                boolean icon = got == 0xFF1E88E5 || got == 0xFF43A047 || got == 0xFFE53935;
                if ((expected != 0 || !onMap) && !icon) {
                    assertEquals("at " + sx + "," + sy + " map " + Arrays.toString(p), expected, got);
                    checked++;
                }
            }
        }
        // Requires over 100 compared points, so skipping walls, borders and icons cannot leave the
        // check nearly empty.
        assertTrue(checked > 100);
    }

    void assertMapsTo(float sx, float sy, float mx, float my) {
        float[] p = view.getMapCoordinateWithScreenCoordinate(sx, sy);
        assertEquals(mx, p[0], 0.05);
        assertEquals(my, p[1], 0.05);
    }

    @Test
    public void moveTheMap() throws Exception {
        // With a negative threshold, no zoom reaches the label cutoff. The @After restores 2.
        BitmapUtils.SHOWTEXTSIZE = -100; // no room names over the fills
        loadFloor1();
        // When fitted, map (60, 45) shows at screen (1.5 * 60, 50 + 1.5 * 45) = (90, 117.5).
        assertMapsTo(90, 117.5f, 60, 45);
        assertDrawingMatchesMapping();

        // After a drag of (60, 30) at zoom 1, the same map point shows at (150, 147.5).
        drag(100, 200, 60, 30);
        assertMapsTo(150, 147.5f, 60, 45);
        assertDrawingMatchesMapping();

        view.setMinZoomValue(0.8f);
        view.setMaxZoomValue(2.5f);
        float[] mid = view.getMapCoordinateWithScreenCoordinate(300, 200);
        touch(MotionEvent.ACTION_DOWN, 250, 200);
        // Adds pointer index 1 in the index bits of the action.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 200, 350, 200);
        // The fingers spread from 100 px to 150 px apart, so zoom goes from 1 to 1.5. Their
        // midpoint stays at (300, 200), which keeps mid under it.
        touch(MotionEvent.ACTION_MOVE, 225, 200, 375, 200);
        assertEquals(1.5f, view.getCurrentZoomValue(), 0.001);
        // 600 px apart would ask for zoom 6, which is held at the max of 2.5.
        touch(MotionEvent.ACTION_MOVE, 0, 200, 600, 200);
        assertEquals(2.5f, view.getCurrentZoomValue(), 0.001);
        assertMapsTo(300, 200, mid[0], mid[1]);
        assertDrawingMatchesMapping();
        // 2 px apart would ask for zoom 0.02, which is held at the min of 0.8.
        touch(MotionEvent.ACTION_MOVE, 299, 200, 301, 200);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 299, 200, 301, 200);
        touch(MotionEvent.ACTION_UP, 299, 200);
        assertEquals(0.8f, view.getCurrentZoomValue(), 0.001);
        assertMapsTo(300, 200, mid[0], mid[1]);

        float[] under = view.getMapCoordinateWithScreenCoordinate(400, 200);
        // In screen coordinates, with y pointing down, a quarter turn about (300, 200) takes (400,
        // 200) to (300, 300). The pivot keeps its map point.
        view.setCurrentRotationDegrees(90, 300, 200);
        assertEquals(90, view.getCurrentRotateDegrees(), 0);
        assertMapsTo(300, 300, under[0], under[1]); // (400, 200) turned a quarter about (300, 200)
        assertMapsTo(300, 200, mid[0], mid[1]);
        assertDrawingMatchesMapping();

        // Centring puts map centre (200, 100) at view centre (300, 200) and leaves the zoom at
        // 0.8.
        view.setMapCenter();
        assertMapsTo(300, 200, 200, 100);
        assertDrawingMatchesMapping();
        assertEquals(0.8f, view.getCurrentZoomValue(), 0.001);
    }

    @Test
    public void tapTheMap() throws Exception {
        loadFloor1();
        CountingOverlay overlay = new CountingOverlay();
        // The overlay sees every tap, whether it hits a POI or not, so it records two taps.
        view.addOverlay(overlay, 0);
        view.registerMapViewClickListener(new SVGMapViewClickListener() {
            public void onClick(float sx, float sy, float x, float y, POIData poi) {
                events.add(String.format("%.1f %.1f %.1f %.1f ", sx, sy, x, y) + poi.getPoi_id() + " " + poi.getName()
                        + " " + poi.getFloor_id() + " " + poi.getSpaceType());
            }
        });
        view.registerMapViewOtherClickListener(new SVGMapViewOtherClickListener() {
            public void onClick(float sx, float x, float y, float zoom) { events.add(String.format("other %.1f %.1f %.1f", x, y, zoom)); }
        });
        NexdLocationAgent agent = NexdLocationAgent.getLocationAgent();
        agent.setIsHightLight(true);
        agent.setHightLightColor(0xFFFF0000);

        // Screen (390, 80) maps back to (390 / 1.5, (80 - 50) / 1.5) = (260, 20). The listener
        // receives the floor id and space type 2 along with the id and name.
        tap(390, 80); // map (260, 20): the Toilet
        assertEquals("390.0 80.0 260.0 20.0 100103 Toilet 1001 2", await());
        Bitmap b = render();
        // Map (300, 80) in the Toilet takes the highlight colour, while the Room at (200, 80)
        // keeps its fill.
        assertEquals(0xFFFF0000, at(b, 300, 80));
        assertEquals(ROOM, at(b, 200, 80));

        tap(300, 200); // map (200, 100): the corridor
        assertEquals("other 200.0 100.0 1.0", await());
        // Tapping outside any POI brings the Toilet back to its own fill.
        assertEquals(TOILET, at(render(), 300, 80));
        assertEquals("tap tap ", overlay.calls.toString());

        // With the Toilet's west wall at map x 240.5, a tap at screen x 361 (map 240.67) is inside it.
        view.loadMap(asset("1001.svg").replace("x=\"240\"", "x=\"240.5\""));
        assertEquals("complete 1001 F1", await());
        tap(361, 80);
        assertEquals("361.0 80.0 240.7 20.0 100103 Toilet 1001 2", await());
    }

    @Test
    public void overlays() throws Exception {
        // Loads F1 with offset_x set to 100. The positions given below are read against that
        // offset.
        view.loadMap(asset("1001.svg").replace("offset_x=\"0\"", "offset_x=\"100\""));
        assertEquals("complete 1001 F1", await());
        SVGMapLineOverlay line = new SVGMapLineOverlay(view);
        line.setPosition(new PointF(120, 40), new PointF(200, 40)); // map (20, 40) to (100, 40)
        SVGMapLinesOverlay lines = new SVGMapLinesOverlay(view);
        lines.setPositions(Arrays.asList(new PointF(180, 150), new PointF(300, 150)));
        CountingOverlay counting = new CountingOverlay();
        view.addOverlay(line, 0);
        view.addOverlay(lines, 1);
        view.addOverlay(counting, 2);
        Bitmap b = render();
        assertEquals(LINE, at(b, 60, 40));
        assertEquals(ROOM, at(b, 60, 60));
        assertEquals(LINE, at(b, 240, 150));
        assertEquals(ROOM, at(b, 240, 160));

        // Drags by (30, -15) at zoom 1. The pixels at() gave for map (60, 40) and (240, 150),
        // screen (90, 110) and (360, 275), must follow the drag by the same amount. The second
        // drag moves the map back so at() holds again.
        drag(300, 200, 30, -15);
        b = render();
        assertEquals(LINE, b.getPixel(90 + 30, 110 - 15));
        assertEquals(LINE, b.getPixel(360 + 30, 275 - 15));
        drag(330, 185, -30, 15);

        view.removeOverlay(line);
        b = render();
        assertEquals(ROOM, at(b, 60, 40));
        assertEquals(LINE, at(b, 240, 150));
        // Removing the line shifted the lines overlay down to index 0.
        view.removeOverlay(0); // now the lines overlay
        assertEquals(ROOM, at(render(), 240, 150));
        view.addOverlay(line, 0);
        assertEquals(LINE, at(render(), 60, 40));
        view.removeAllOverlay();
        assertEquals(ROOM, at(render(), 60, 40));

        // The view forwards onPause, onResume and onDestroy to its overlays in the order they are
        // called.
        view.addOverlay(counting, 0);
        view.onPause();
        view.onResume();
        view.onDestroy();
        assertEquals("pause resume destroy ", counting.calls.toString());
    }
}
