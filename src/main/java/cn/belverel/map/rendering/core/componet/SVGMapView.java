/*
 * Wraps one MapMainView as the only child of this FrameLayout, and most public calls pass straight
 * through to it: zoom, rotation, overlays, listeners, loading and lifecycle. Switching floors does
 * not reload the existing inner view. It removes that view, builds a new one from the constructor
 * arguments stored in this container, registers the supplied listener on it, and then loads the
 * new floor's SVG. poiSearch reads the current view's FloorsFeature to build POI results, with
 * distances measured from a given point. The controller is created lazily and bound to this
 * wrapper.
 */
package cn.belverel.map.rendering.core.componet;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.belverel.map.rendering.POIData;
import cn.belverel.map.rendering.SVGMapViewClickListener;
import cn.belverel.map.rendering.SVGMapViewListener;
import cn.belverel.map.rendering.SVGMapViewOtherClickListener;
import cn.belverel.map.rendering.core.SVGMapBaseOverlay;
import cn.belverel.map.rendering.core.componet.data.Feature;
import cn.belverel.map.rendering.core.componet.data.FloorsFeature;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SVGMapView extends FrameLayout {
	private MapMainView mapMainView;
	private SVGMapController mapController;
	/**
	 * The context, attrs and defStyle are kept so that every setCurrentFloor overload can rebuild
	 * the inner view exactly as the constructor first built it.
	 */
	private Context context;
	private AttributeSet attrs;
	private int defStyle;
	private ImageView brandImageView;

	public SVGMapView(Context context) {
		this(context, null);
	}

	public SVGMapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SVGMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.attrs = attrs;
		this.defStyle = defStyle;
		// The inner view gets the same attributes and style as this container and becomes its
		// single child, so it fills the frame.
		mapMainView = new MapMainView(context, attrs, defStyle);

		addView(mapMainView);

	}

	/**
	 * @Description 设置地图的最大缩放倍数
	 * @param maxZoomValue
	 */
	public void setMaxZoomValue(float maxZoomValue) {
		mapMainView.setMaxZoomValue(maxZoomValue);
	}

	/**
	 * @Description 设置地图支持的最小的缩放倍数
	 * @param minZoomValue
	 */
	public void setMinZoomValue(float minZoomValue) {
		mapMainView.setMinZoomValue(minZoomValue);
	}

	/**
	 * @Description 获取当前加载的地图对应的楼层id
	 * @return
	 */
	public long getCurrentRenderingFloorId() {
		return mapMainView.getCurrentRenderingFloorId();
	}

	public SVGMapController getController() {
		// Created on first request and cached after that, so every caller gets the same
		// controller, which holds this wrapper rather than the inner view.
		if (mapController == null)
			mapController = new SVGMapController(SVGMapView.this);

		return mapController;
	}

	/**
	 * @Description 注册地图视图监听器
	 * @param mapViewListener
	 */
	public void registerMapViewListener(SVGMapViewListener mapViewListener) {
		mapMainView.registerMapViewListener(mapViewListener);
	}

	/**
	 * @Descripion 注册地图点击监听器
	 * @param mapViewClickListener
	 */
	public void registerMapViewClickListener(
			SVGMapViewClickListener mapViewClickListener) {
		mapMainView.registerMapViewClickListener(mapViewClickListener);
	}
	
	
	/**
	 * @Descripion 注册地图其他点击监听器
	 * @param mapViewOtherClickListener
	 */
	public void registerMapViewOtherClickListener(
			SVGMapViewOtherClickListener mapViewOtherClickListener) {
		mapMainView.registerMapViewOtherClickListener(mapViewOtherClickListener);
	}

	/**
	 * @Description 加载地图
	 * @param svgString
	 */
	public void loadMap(String svgString) {
		mapMainView.loadMap(svgString);
	}

	public void loadMap(InputStream svgInputStream) {
		mapMainView.loadMap(svgInputStream);
	}

	/**
	 * @Description 加载地图
	 */
	public void loadMap(Resources resources, int resId) {
		mapMainView.loadMap(resources, resId);
	}

	/**
	 * @Description 加载地图
	 */
	public void loadMap(AssetManager assetMngr, String svgPath) {
		mapMainView.loadMap(assetMngr, svgPath);
	}

	/**
	 * @Description 刷新地图
	 */
	public void refresh() {
		mapMainView.refresh();
	}

	/**
	 * @Description 判断地图是否加载完毕
	 * @return boolean true--地图已经加载完毕   false--地图没有加载完毕
	 */
	public boolean isMapLoadFinsh() {
		return mapMainView.isMapLoadFinsh();
	}

	/**
	 * @Description 获取当前地图
	 */
	public void getCurrentMap() {
		mapMainView.getCurrentMap();
	}

	/**
	 * @Description 获取地图的旋转角度
	 * @return
	 */
	public float getCurrentRotateDegrees() {
		return mapMainView.getCurrentRotateDegrees();
	}

	/**
	 * @Description 设置地图的旋转角度
	 * @param rotationDegrees
	 */
	public void setCurrentRotationDegrees(float rotationDegrees, float pX,
			float pY) {
		mapMainView.setCurrentRotationDegrees(rotationDegrees, pX, pY);
	}

	/**
	 * @Description 获取当前地图的缩放倍数
	 * @return
	 */
	public float getCurrentZoomValue() {
		return mapMainView.getCurrentZoomValue();
	}

	/**
	 * @Descripion 获取地图的最大的缩放倍数
	 * @return
	 */
	public float getMaxZoomValue() {
		return mapMainView.getMaxZoomValue();
	}

	/**
	 * @Description 获取地图最小的缩放倍数
	 * @return
	 */
	public float getMinZoomValue() {
		return mapMainView.getMinZoomValue();
	}

	/**
	 * @Description 获取屏幕坐标的点对应在地图x,y坐标轴中的位置
	 * @param screenX
	 * @param screenY
	 * @return
	 */
	public float[] getMapCoordinateWithScreenCoordinate(float screenX,
			float screenY) {
		return mapMainView.getMapCoordinateWithScreenCoordinate(screenX,
				screenY);
	}

	/**
	 * 添加覆盖物
	 * 
	 * @param oly
	 */
	public void addOverlay(SVGMapBaseOverlay oly, int layerIndex) {
		mapMainView.addOverlay(oly, layerIndex);
	}

	/**
	 * 移除覆盖物
	 * 
	 * @param oly
	 */
	public void removeOverlay(SVGMapBaseOverlay oly) {
		mapMainView.removeOverlay(oly);
	}

	/**
	 * 移除覆盖物
	 * 
	 * @param layerIndex
	 */
	public void removeOverlay(int layerIndex) {
		mapMainView.removeOverlay(layerIndex);
	}

	/**
	 *移除所有的覆盖物
	 */
	public void removeAllOverlay() {
		mapMainView.removeAllOverlay();
	}

	public void onDestroy() {
		mapMainView.onDestroy();
	}

	public void onPause() {
		mapMainView.onPause();
	}

	public void onResume() {
		mapMainView.onResume();
	}

	/**
	 * @Description 切换当前楼层并重新加载地图
	 */
	public void setCurrentFloor(String floor_id ,SVGMapViewListener svgMapViewListener) {
		// Sets this container's own background to white. It then drops the old inner view and
		// everything registered on it, because only the listener passed here is registered on the
		// new instance.
		setBackgroundColor(Color.WHITE);
		removeView(mapMainView);
		mapMainView = new MapMainView(context, attrs, defStyle);
		addView(mapMainView);
		mapMainView.registerMapViewListener(svgMapViewListener);
		// The floor id gets ".svg" appended, so "F1" becomes "F1.svg", and goes to the String
		// overload of loadMap on the new inner view.
		loadMap(floor_id+".svg");
	}
	
	/**
	 * @Description 切换当前楼层并设置地图的最大缩放倍数
	 */
	public void setCurrentFloor(String floor_id ,SVGMapViewListener svgMapViewListener ,float maxZoomValue) {
		setBackgroundColor(Color.WHITE);
		removeView(mapMainView);
		mapMainView = new MapMainView(context, attrs, defStyle);
		addView(mapMainView);
		// This must run after the new view is assigned. setMaxZoomValue forwards to the
		// mapMainView field, so calling it earlier would set the limit on the discarded view.
		setMaxZoomValue(maxZoomValue);
		mapMainView.registerMapViewListener(svgMapViewListener);
		loadMap(floor_id+".svg");
	}
	
	/**
	 * @Description 切换当前楼层并重新加载地图
	 */
	public void setCurrentFloor(InputStream inputStream ,SVGMapViewListener svgMapViewListener) {
		setBackgroundColor(Color.WHITE);
		removeView(mapMainView);
		mapMainView = new MapMainView(context, attrs, defStyle);
		addView(mapMainView);
		mapMainView.registerMapViewListener(svgMapViewListener);
		loadMap(inputStream);
	}
	
	/**
	 * @Description 切换当前楼层并设置地图的最大缩放倍数
	 */
	public void setCurrentFloor(InputStream inputStream ,SVGMapViewListener svgMapViewListener ,float maxZoomValue) {
		setBackgroundColor(Color.WHITE);
		removeView(mapMainView);
		mapMainView = new MapMainView(context, attrs, defStyle);
		addView(mapMainView);
		// Same order as the other overloads: assign the new view, apply the zoom limit, register
		// the listener, and only then load, so the listener is in place before loading starts.
		setMaxZoomValue(maxZoomValue);
		mapMainView.registerMapViewListener(svgMapViewListener);
		loadMap(inputStream);
	}
	
	/**
	 * @Description 切换当前楼层并设置地图的最大缩放倍数
	 */
	public void setCurrentFloor(InputStream inputStream ,SVGMapViewListener svgMapViewListener ,float maxZoomValue,
			SVGMapViewOtherClickListener svgMapViewOtherClickListener) {
		setBackgroundColor(Color.WHITE);
		removeView(mapMainView);
		mapMainView = new MapMainView(context, attrs, defStyle);
		addView(mapMainView);
		setMaxZoomValue(maxZoomValue);
		mapMainView.registerMapViewListener(svgMapViewListener);
		// Only this overload also re-registers an other-click listener. The other overloads leave
		// the new view without one.
		mapMainView.registerMapViewOtherClickListener(svgMapViewOtherClickListener);
		loadMap(inputStream);
	}
	
	/**
	 * @Description 切换当前楼层并设置地图的最大缩放倍数
	 */
	public void setCurrentFloor(AssetManager assetManager ,String floor_id ,SVGMapViewListener svgMapViewListener ,float maxZoomValue) {
		setBackgroundColor(Color.WHITE);
		removeView(mapMainView);
		mapMainView = new MapMainView(context, attrs, defStyle);
		addView(mapMainView);
		setMaxZoomValue(maxZoomValue);
		mapMainView.registerMapViewListener(svgMapViewListener);
		// Here the id plus ".svg" is used as a path inside the given AssetManager, for example
		// "F1" becomes the asset "F1.svg".
		loadMap(assetManager,floor_id+".svg");
	}
	
	/**
	 * @Description 切换当前楼层并重新加载地图
	 */
	public void setCurrentFloor(AssetManager assetManager ,String floor_id ,SVGMapViewListener svgMapViewListener ) {
		setBackgroundColor(Color.WHITE);
		removeView(mapMainView);
		mapMainView = new MapMainView(context, attrs, defStyle);
		addView(mapMainView);
		mapMainView.registerMapViewListener(svgMapViewListener);
		loadMap(assetManager,floor_id+".svg");
	}

	/**
	 * @Description 地图
	 */
	public FloorsFeature getFloorFeature() {
		return mapMainView.getFloorFeature();
	}

	/**
	 * @Description 地图POI搜索
	 */
	public List<POIData> poiSearch(int spaceType, float x, float y) {
		// Collects every feature whose spaceType equals the requested one across all feature maps
		// of the current floor, and returns an empty list when none match. Results come out in
		// list order and then map iteration order, not sorted by distance.
		List<POIData> poiDataList = new ArrayList<POIData>();
		// getFloorFeature() is called again on every loop pass and for each match. It assumes a
		// map has been loaded, so its FloorsFeature and feature list are present.
		for (int i = 0; i < mapMainView.getFloorFeature().getFeatures()
				.size(); i++) {
			Map<Long, Feature> featureMap = mapMainView.getFloorFeature()
					.getFeatures().get(i);
			for (Map.Entry<Long, Feature> entry : featureMap.entrySet()) {
				if (entry.getValue().getSpaceType() == spaceType) {
					POIData poiData = new POIData();
					poiData.setPoi_id(entry.getValue().getFeature_id());
					// POI results built here always carry an empty URL. Name, centre, floor id,
					// location and space type come from the matched feature and the current floor.
					poiData.setUrl("");
					poiData.setName(entry.getValue().getName());
					poiData.setCenter_x(entry.getValue().getCenter_x());
					poiData.setCenter_y(entry.getValue().getCenter_y());
					poiData.setFloor_id(getFloorFeature().getFloor_id());
					poiData.setLocation(mapMainView.getFloorFeature()
							.getLocation());
					poiData.setSpaceType(entry.getValue().getSpaceType());
					// The distance is from the query point (x, y) to the feature's centre, in map
					// coordinates. Features are not filtered by how far away they are.
					poiData.setDistance(getDistance(x, y, entry
							.getValue().getCenter_x(), entry.getValue()
							.getCenter_y()));
					poiDataList.add(poiData);
				}
			}
		}
		return poiDataList;
	}

	/**
	 * @Description 将地图显示在屏幕中心
	 */
	public void setMapCenter() {
		mapMainView.mapCenter(true, true);
	}

	private float getDistance(float source_center_x, float source_center_y,
			float target_center_x, float target_center_y) {
		// Straight-line distance: the square root of the summed squared differences in x and y.
		// For example, from (0,0) to (3,4) gives sqrt(16 + 9) = 5.
		float distance = (float) Math.sqrt(Math.abs(target_center_y
				- source_center_y)
				* Math.abs(target_center_y - source_center_y)
				+ Math.abs(target_center_x - source_center_x)
				* Math.abs(target_center_x - source_center_x));
		return distance;
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring is left entirely to FrameLayout, which sizes the single child within the given
		// specs.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
