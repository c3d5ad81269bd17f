/*
 * Draws a polyline on the map: a small circle at each point and a segment between each pair of
 * neighbouring points. setPositions replaces the overlay's point list with copies of the given
 * points. These are taken as given, with no floor offset subtracted, unlike
 * SVGMapLineOverlay.setPosition. draw transforms each point through the view's matrix on every
 * frame, and onDestroy empties the stored list.
 */
package cn.belverel.map.rendering.overlay;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.MotionEvent;

import cn.belverel.map.rendering.core.SVGMapBaseOverlay;
import cn.belverel.map.rendering.core.componet.SVGMapView;

import java.util.ArrayList;
import java.util.List;

public class SVGMapLinesOverlay extends SVGMapBaseOverlay
{
    /**
     * 起始点-终点集合
     */
    private List<PointF> positions;

    /**
     * 默认点颜色和阴影
     */
    private static final int DEFAULT_LOCATION_COLOR = 0xFF3EBFC9, DEFAULT_LOCATION_SHADOW_COLOR = 0xFF909090;
    /**
     * 点画笔
     */
    private Paint locationPaint;
    /**
     * 默认点半径
     */
    private float defaultLocationCircleRadius;

    /**
     * 所属的SVGMapView
     */
    private SVGMapView svgMapView;

    /**
     * 多点连线图层
     *
     * @param svgMapView SVGMapView对象
     */
    public SVGMapLinesOverlay(SVGMapView svgMapView)
    {
        this.svgMapView = svgMapView;
        initLayer(svgMapView);
    }

    public void setPositions(List<PointF> positions)
    {
        // Each PointF is copied into a fresh list, so the caller may change or reuse its list and
        // points afterwards without affecting what is drawn; an empty list leaves nothing to draw.
        List<PointF> list = new ArrayList<PointF>();
        for (int i = 0; i < positions.size(); i++)
        {
            PointF positionf = new PointF(positions.get(i).x, positions.get(i).y);
            list.add(positionf);
        }
        this.positions = list;
    }

    /**
     * 初始化连线图层的画笔和半径
     *
     * @param svgMapView 要绘制的所属SVGMapView
     */
    private void initLayer(SVGMapView svgMapView)
    {
        // Same showLevel and paint setup as SVGMapLineOverlay, but 2 dp is used for both the line
        // width and the circle radius.
        this.showLevel = Integer.MAX_VALUE - 1;
        this.locationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.locationPaint.setAntiAlias(true);
        this.locationPaint.setStyle(Paint.Style.FILL);
        this.locationPaint.setColor(DEFAULT_LOCATION_COLOR);
        this.locationPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, svgMapView.getResources().getDisplayMetrics()
        ));
        this.locationPaint.setShadowLayer(5, 3, 3, DEFAULT_LOCATION_SHADOW_COLOR);
        this.defaultLocationCircleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, svgMapView.getResources().getDisplayMetrics()
        );

    }


    @Override
    public void onDestroy()
    {
        // Clears the overlay's own copy, never the list the caller passed to setPositions.
        if (positions != null)
        {
            positions.clear();
        }
    }

    @Override
    public void onPause()
    {
        // do nothing
    }

    @Override
    public void onResume()
    {
        // do nothing
    }

    @Override
    public void onTap(MotionEvent motionEvent)
    {
        // Do nothing
    }

    /**
     * 绘制各点之间的连线
     * @param canvas               canvas
     * @param matrix               SVGMapView的外部矩阵
     * @param currentZoom          the current zoom
     * @param currentRotateDegrees 地图的旋转角度
     */
    @Override
    public void draw(Canvas canvas, Matrix matrix, float currentZoom, float currentRotateDegrees)
    {
        canvas.save();
        // At least two points are needed for a segment; with a single point not even its circle is
        // drawn.
        if (isVisible && positions != null && positions.size() > 1)
        {
            int len = positions.size();
            for (int i = 0; i < len - 1; i++)
            {
                /**
                 * 起始点
                 */
                float[] startpositions = {this.positions.get(i).x, this.positions.get(i).y};
                /**
                 * 终点
                 */
                float[] endpositions = {this.positions.get(i + 1).x, this.positions.get(i + 1).y};

                // mapPoints overwrites the arrays in place, so the stored points keep their map
                // coordinates for later frames.
                matrix.mapPoints(startpositions);
                matrix.mapPoints(endpositions);
                canvas.drawCircle(startpositions[0], startpositions[1], defaultLocationCircleRadius, locationPaint);
                canvas.drawCircle(endpositions[0], endpositions[1], defaultLocationCircleRadius, locationPaint);
                canvas.drawLine(startpositions[0], startpositions[1], endpositions[0], endpositions[1], locationPaint);
            }
        }
        canvas.restore();
    }
}
