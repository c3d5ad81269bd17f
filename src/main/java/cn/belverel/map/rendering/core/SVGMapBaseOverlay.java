package cn.belverel.map.rendering.core;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * A layer drawn over the floor map, with the map's matrix, zoom and rotation.
 */
public abstract class SVGMapBaseOverlay {

    /**
     * Where the layer sits among the others: a lower level is drawn first.
     */
    protected int showLevel;

    protected boolean isVisible = true;

    /**
     * The layer's level, for the map view, which lies in another package.
     */
    public int getShowLevel() {
        return showLevel;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onTap(MotionEvent event);

    public abstract void draw(Canvas canvas, Matrix matrix, float currentZoom, float currentRotateDegrees);
}
