/*
 * Callbacks for map load completion (floor id, name), load failure and a delivered Bitmap.
 */
package cn.belverel.map.rendering;

import android.graphics.Bitmap;

public interface SVGMapViewListener {
	//  加载完成
	public void onMapLoadComplete(long floorId,String floorName);				// 楼层ID
	//加载错误
	public void onMapLoadError();

	public void onGetCurrentMap(Bitmap map);
}
