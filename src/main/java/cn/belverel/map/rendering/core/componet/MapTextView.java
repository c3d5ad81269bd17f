/*
 * Draws feature name labels once the zoom nears the view's maximum, then draws toilet, elevator
 * and stairs icons for every feature at any zoom. Both passes walk the same FloorsFeature list of
 * id-keyed feature maps and map each center through the view matrix by hand, so text and icons
 * keep a fixed pixel size. MapMainView supplies the maximum zoom, the Context supplies the asset
 * icons, and one TextPaint built in the constructor is reused for every label.
 */
package cn.belverel.map.rendering.core.componet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;

import cn.belverel.map.rendering.core.SVGMapBaseOverlay;
import cn.belverel.map.rendering.core.componet.data.Feature;
import cn.belverel.map.rendering.core.componet.data.FloorsFeature;
import cn.belverel.map.utils.BitmapUtils;

import java.util.Map;

public class MapTextView extends SVGMapBaseOverlay {
    private FloorsFeature floorsFeature;
    private Context context;
    private MapMainView mapMainView;
    private TextPaint textPaint;

    public MapTextView(MapMainView mapMainView, FloorsFeature data, Context context) {
        this.mapMainView = mapMainView;
        this.floorsFeature = data;
        this.context = context;
        showLevel = Integer.MAX_VALUE;
        // Labels use a bold black fill at BitmapUtils.TEXTSIZE; CENTER alignment makes drawText
        // treat x as the middle of the text, while y stays the baseline.
        textPaint = new TextPaint();
        textPaint.setTextSize(BitmapUtils.TEXTSIZE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(Color.BLACK);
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
        // Labels are drawn only when currentZoom is strictly above the maximum zoom minus
        // SHOWTEXTSIZE; if getMaxZoomValue() returned 5 and SHOWTEXTSIZE were 2, zoom 3.5 shows
        // names and zoom 3 does not.
        if (currentZoom > (mapMainView.getMaxZoomValue() - BitmapUtils.SHOWTEXTSIZE)) {
            for (int i = 0; i < floorsFeature.getFeatures().size(); i++) {
                Map<Long, Feature> map = floorsFeature.getFeatures().get(i);
                for (Map.Entry<Long, Feature> en : map.entrySet()) {
                    Feature feature = en.getValue();
                    String name = feature.getName();
                    // Features whose name is the empty string get no label.
                    if (!TextUtils.equals("", name)) {
                        canvas.save();
                        Rect targetRect = new Rect();
                        targetRect.set((int)feature.getMinX(),(int)feature.getMinY(),
                                (int)feature.getMaxX(),(int)feature.getMaxY());
                        Paint paint = new Paint();
                        paint.setAlpha(10);
                        canvas.restore();
                        canvas.save();
                        // The label is placed at the feature's mapped center point, not fitted
                        // inside its bounding box.
                        float[] centerPoint = new float[]{feature.getCenter_x(), feature.getCenter_y()};
                        matrix.mapPoints(centerPoint);
                        canvas.drawText(name, centerPoint[0], centerPoint[1], textPaint);
                        canvas.restore();
                    }
                }
            }
        }
        // The icon pass runs after the label pass and regardless of zoom, so icons paint over any
        // label they overlap.
        for (int i = 0; i < floorsFeature.getFeatures().size(); i++) {
            Map<Long, Feature> map = floorsFeature.getFeatures().get(i);
            for (Map.Entry<Long, Feature> en : map.entrySet()) {
                Feature feature = en.getValue();
                String spaceType = en.getValue().getSpaceTypeString();
                float center_x = feature.getCenter_x();
                float center_y = feature.getCenter_y();
                float[] centerPoint = new float[]{center_x, center_y};
                matrix.mapPoints(centerPoint);
                Bitmap bitmap = null;
                canvas.save();
                // Only space types 02, 04 and 05 draw an icon, with its top-left corner at the
                // mapped center; any other, null or empty type draws nothing.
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
