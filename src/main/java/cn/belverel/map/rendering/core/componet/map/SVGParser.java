package cn.belverel.map.rendering.core.componet.map;

import android.graphics.RectF;

import cn.belverel.map.rendering.core.componet.data.FloorsFeature;

/**
 * SKELETON: to be written (issue 4).
 */
public class SVGParser {

    public static class SVGHandler {
        RectF bounds;

        public FloorsFeature getFloorsFeature() {
            return null;
        }
    }
}
