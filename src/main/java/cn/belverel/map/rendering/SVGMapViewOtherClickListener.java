package cn.belverel.map.rendering;

/**
 * 地图其他区域的点击监听
 */
public interface SVGMapViewOtherClickListener {
	/**
	 * Reports the screen x, the map coordinates and the zoom for clicks on other map areas.
	 */
	public void onClick(float screenX, float mapX, float mapY, float zoom);
}
