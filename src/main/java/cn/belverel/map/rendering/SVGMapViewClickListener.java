/*
 * Callback receiving two coordinate pairs and the POIData for a click.
 */
package cn.belverel.map.rendering;

public interface SVGMapViewClickListener {
	public void onClick(float currentx, float currenty, float x, float y,
			POIData poiData);
}
