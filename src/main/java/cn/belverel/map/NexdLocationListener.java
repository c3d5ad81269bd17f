/*
 * Callbacks for one location request: it started, it succeeded with a point and floor id, or it
 * failed with an error code.
 */
package cn.belverel.map;

import android.graphics.PointF;

public interface NexdLocationListener {
    void onLocationStart();

    void onLocationSuccess(PointF point,String floorId);

    void onLocationFailed(String errorCode);
}
