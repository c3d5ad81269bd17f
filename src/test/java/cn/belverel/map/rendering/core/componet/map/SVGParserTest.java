/*
 * Parses inline SVG floor maps through SVGParser and checks the parsed data and the drawing. It
 * covers the floor id, the viewBox bounds, features split into per-layer maps, the bounds and
 * centres of path, circle and polygon features, inherited and style-set fills, and inputs that
 * must throw SAXException.
 */
package cn.belverel.map.rendering.core.componet.map;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import cn.belverel.map.rendering.core.componet.data.Feature;
import cn.belverel.map.rendering.core.componet.data.FloorsFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.xml.sax.SAXException;

/**
 * Floor-map rules that the sample maps (plain rects) do not reach.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SVGParserTest {

    @Test
    public void shapesStylesGroupsAndErrors() throws Exception {
        // The circle's style fill (blue) overrides its fill attribute (green). The nested path
        // takes red from its enclosing group.
        SVG svg = SVGParser.getSVGFromString("<svg viewBox='0 0 100 50' floor_id='7' floor='B1'>"
                + "<g fill='#f00'><g><path feature_id='1' space_type='02' d='m10 10 h20 v10 l-20 0 z'/></g>"
                + "<circle feature_id='2' cx='60' cy='25' r='5' fill='#0f0' style='stroke:none; fill:#0000ff'/></g>"
                + "<g><polygon feature_id='3' points='70,40 90,40 90,48' fill='#00ff00'/></g>"
                + "<path feature_id='4' d='M0 40 q5 -10 10 0 c2 5 4 5 6 0' fill='none' stroke='#000'/></svg>");
        assertEquals(new RectF(0, 0, 100, 50), svg.getBounds());
        FloorsFeature floor = svg.getFloorsFeature();
        assertEquals(7, floor.getFloor_id());
        // Each top-level element gives one feature layer. The first group holds features 1 and 2,
        // the second group feature 3, and the bare path feature 4.
        assertEquals(3, floor.getFeatures().size());
        assertEquals(2, floor.getFeatures().get(0).size());
        assertTrue(floor.getFeatures().get(1).containsKey(3L));
        assertTrue(floor.getFeatures().get(2).containsKey(4L));
        Feature f = floor.getFeatures().get(0).get(1L);
        // space_type "02" is read as the int 2, while the original text is still kept.
        assertEquals(2, f.getSpaceType());
        assertEquals("02", f.getSpaceTypeString());
        assertEquals("", f.getName());
        // The path covers x 10..30 and y 10..20, so its centre y is 15.
        assertEquals(10, f.getMinX(), 0.01);
        assertEquals(30, f.getMaxX(), 0.01);
        assertEquals(20, f.getMaxY(), 0.01);
        assertEquals(15, f.getCenter_y(), 0.01);
        Feature curve = floor.getFeatures().get(2).get(4L); // bounds hold the control points
        // The relative curves end at (10, 40) and then (16, 40). The quadratic's control point (5,
        // 30) sets minY 30.
        assertEquals(16, curve.getMaxX(), 0.01);
        assertEquals(30, curve.getMinY(), 0.01);

        Bitmap b = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawPicture(svg.getPicture());
        assertEquals(0xFFFF0000, b.getPixel(20, 15));
        assertEquals(0xFF0000FF, b.getPixel(60, 25));
        // At x 88 the triangle's lower edge sits at y 47.2, so (88, 41) falls inside it.
        assertEquals(0xFF00FF00, b.getPixel(88, 41));
        assertEquals(0, b.getPixel(5, 5));

        // Rejected inputs are plain text, a root that is not svg, and a path command with only one
        // coordinate.
        for (String notAMap : new String[]{"1001.svg", "<html/>", "<svg width='9' height='9'><path d='M 1'/></svg>"}) {
            try {
                SVGParser.getSVGFromString(notAMap);
                fail(notAMap);
            } catch (SAXException expected) {
            }
        }
    }
}
