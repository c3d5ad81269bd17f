/*
 * Draws two points on the map and the straight line joining them. setPosition stores both points
 * in map coordinates by subtracting the current floor feature's offset. draw maps them through the
 * view's matrix to screen coordinates on each frame. Nothing is drawn before setPosition has been
 * called or while the overlay is not visible, and the lifecycle and tap callbacks do nothing.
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

/**
 * 绘制连接起始点的线
 *
 */
public class SVGMapLineOverlay extends SVGMapBaseOverlay
{
	/**
	 * 起始点
	 */
	private PointF startPosition = null;
	/**
	 * 终点
	 */
	private PointF endPosition;
	/**
	 * 默认点颜色和阴影
	 */
	private static final int DEFAULT_LOCATION_COLOR = 0xFF3EBFC9, DEFAULT_LOCATION_SHADOW_COLOR = 0xFF909090;
	/**
	 * 绘制起始点和连接点的画笔
	 */
	private Paint locationPaint;
	/**
	 * 默认圆点半径
	 */
	private float defaultLocationCircleRadius;

	/**
	 * 所属的SVGMapView
	 */
	private SVGMapView svgMapView;

	/**
	 * 起始点连接线图层
	 * @param svgMapView SVGMapView对象
	 */
	public SVGMapLineOverlay(SVGMapView svgMapView)
	{
		this.svgMapView = svgMapView;
		initLayer(svgMapView);
	}

	/**
	 * 初始化起始点连接线图层的画笔和半径
	 * @param svgMapView 要绘制的所属SVGMapView
	 */
	private void initLayer(SVGMapView svgMapView)
	{
		this.showLevel = Integer.MAX_VALUE - 1;
		this.locationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.locationPaint.setAntiAlias(true);
		this.locationPaint.setStyle(Paint.Style.FILL);
		this.locationPaint.setColor(DEFAULT_LOCATION_COLOR);
		// Lines are always stroked whatever the paint style, so this 8 dp width sets the line
		// thickness while FILL applies to the two circles.
		this.locationPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				8, svgMapView.getResources().getDisplayMetrics()
		));
		this.locationPaint.setShadowLayer(5, 3, 3, DEFAULT_LOCATION_SHADOW_COLOR);
		// The end-point circles use the same 8 dp as the line width, converted to pixels for the
		// view's display density.
		this.defaultLocationCircleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				8, svgMapView.getResources().getDisplayMetrics()
		);

	}

	/**
	 * 设置点
	 * @param startPosition 起始点
	 * @param endPosition   终点
	 */
	public void setPosition(PointF startPosition, PointF endPosition)
	{
		// New PointF objects are made, so later changes to the caller's points do not move the
		// drawn line; with an offset of (20, 10), for example, (120, 80) is stored as (100, 70).
		this.startPosition = new PointF(startPosition.x - svgMapView.getFloorFeature().getOffset_x(),
				startPosition.y - svgMapView.getFloorFeature().getOffset_y()
		);
		this.endPosition = new PointF(endPosition.x - svgMapView.getFloorFeature().getOffset_x(),
				endPosition.y -svgMapView.getFloorFeature().getOffset_y()
		);
	}

	@Override
	public void onDestroy()
	{
		// do nothing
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
	 * 绘制起始点连线
	 * @param canvas               canvas
	 * @param matrix               SVGMapView的外部矩阵
	 * @param currentZoom          the current zoom
	 * @param currentRotateDegrees 地图的旋转角度
	 */
	@Override
	public void draw(Canvas canvas, Matrix matrix, float currentZoom, float currentRotateDegrees)
	{
		canvas.save();
		if (isVisible && startPosition != null && endPosition != null)
		{
			/**
			 * 起始点
			 */
			float[] startPositions = {this.startPosition.x, this.startPosition.y};
			/**
			 * 终点
			 */
			float[] endPositions = {this.endPosition.x, this.endPosition.y};

			// mapPoints rewrites the arrays in place, which is why the stored points are copied
			// into them first; the stored map coordinates stay unchanged for the next frame.
			matrix.mapPoints(startPositions);
			matrix.mapPoints(endPositions);
			canvas.drawCircle(startPositions[0], startPositions[1], defaultLocationCircleRadius, locationPaint);
			canvas.drawCircle(endPositions[0], endPositions[1], defaultLocationCircleRadius, locationPaint);
			// The line is drawn after the circles, so it lies on top of them.
			canvas.drawLine(startPositions[0], startPositions[1], endPositions[0], endPositions[1], locationPaint);
		}
		canvas.restore();
	}

}
