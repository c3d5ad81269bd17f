package cn.belverel.map.rendering;

/**
 * 地图其他区域的点击监听
 */
public interface SVGMapViewOtherClickListener {
	/**
	 * Reports map coordinates and the zoom for clicks on other map areas.
	 */
	public void onClick(float event, float mapX, float mapY, float zoom);
}
