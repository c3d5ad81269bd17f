/*
 * Draws a fixed icon at the center of each map feature whose space type is toilet, elevator or
 * stairs, and draws nothing else. On every draw call it walks the whole FloorsFeature list of
 * id-keyed feature maps, maps each center through the view matrix and decodes the matching asset
 * through the held Context. Taps and lifecycle callbacks do nothing.
 */
package cn.belverel.map.rendering.core.componet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;

import cn.belverel.map.rendering.core.SVGMapBaseOverlay;
import cn.belverel.map.rendering.core.componet.data.Feature;
import cn.belverel.map.rendering.core.componet.data.FloorsFeature;
import cn.belverel.map.utils.BitmapUtils;

import java.util.Map;

public class LogoOverlay extends SVGMapBaseOverlay {
    private FloorsFeature floorsFeature;
    private Context context;

    public LogoOverlay(FloorsFeature data,Context context) {
        this.floorsFeature = data;
        this.context = context;
        showLevel = Integer.MAX_VALUE;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onTap(MotionEvent event) {
        //点击地图区域
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix, float currentZoom, float currentRotateDegrees) {
        canvas.save();
        for (int i = 0; i < floorsFeature.getFeatures().size(); i++) {
            Map<Long, Feature> map = floorsFeature.getFeatures().get(i);
            for (Map.Entry<Long, Feature> en : map.entrySet()) {
                Feature feature = en.getValue();
                String spaceType = en.getValue().getSpaceTypeString();
                float center_x = feature.getCenter_x();
                float center_y = feature.getCenter_y();
                float[] centerPoint = new float[]{center_x, center_y};
                // mapPoints converts the map-space center into screen pixels in place; for example
                // a matrix that scales by 2 and translates by (5, 0) turns (10, 20) into (25, 40).
                matrix.mapPoints(centerPoint);
                Bitmap bitmap = null;
                canvas.save();
                // Only codes 02, 04 and 05 get an icon; a null, empty or other space type draws
                // nothing. The bitmap's top-left corner, not its center, sits at the mapped point,
                // and because the canvas itself is never transformed the icon keeps its pixel size
                // at any zoom.
                if (!TextUtils.isEmpty(spaceType) && TextUtils.equals(spaceType, "02")) {//厕所
                    bitmap = BitmapUtils.decodeSampleBitmapFromAssets(context.getAssets(), "image/icon_toilet.png");
                    canvas.drawBitmap(bitmap, centerPoint[0], centerPoint[1], new Paint());
                } else if (!TextUtils.isEmpty(spaceType) && TextUtils.equals(spaceType, "04")) {//电梯
                    bitmap = BitmapUtils.decodeSampleBitmapFromAssets(context.getAssets(), "image/icon_elevator.png");
                    canvas.drawBitmap(bitmap, centerPoint[0], centerPoint[1], new Paint());
                } else if (!TextUtils.isEmpty(spaceType) && TextUtils.equals(spaceType, "05")) {//楼梯
                    bitmap = BitmapUtils.decodeSampleBitmapFromAssets(context.getAssets(), "image/icon_stairs.png");
                    canvas.drawBitmap(bitmap, centerPoint[0], centerPoint[1], new Paint());
                }
                canvas.restore();
            }
        }
        canvas.restore();
    }
}
