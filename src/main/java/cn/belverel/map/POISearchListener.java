/*
 * Callbacks for a POI search: it started, it returned a list of POIData, or it failed with an
 * error code.
 */
package cn.belverel.map;

import cn.belverel.map.rendering.POIData;

import java.util.List;

public interface POISearchListener {
    void onSearchStart();

    void onSearchSuccess(List<POIData> poiList);

    void onSearchFailed(String errorCode);
}
