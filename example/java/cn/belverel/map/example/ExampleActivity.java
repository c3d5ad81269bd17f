package cn.belverel.map.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;

import cn.belverel.map.NexdLocationAgent;
import cn.belverel.map.NexdLocationListener;
import cn.belverel.map.NexdPlanningLiesmanListener;
import cn.belverel.map.rendering.POIData;
import cn.belverel.map.rendering.PlanningLiesmanData;
import cn.belverel.map.rendering.PointData;
import cn.belverel.map.rendering.SVGMapViewClickListener;
import cn.belverel.map.rendering.SVGMapViewListener;
import cn.belverel.map.rendering.core.componet.SVGMapView;
import cn.belverel.map.rendering.overlay.SVGMapLineOverlay;
import cn.belverel.map.rendering.overlay.SVGMapLinesOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * The example app: shows the sample building's first floor, draws each position that the SDK
 * locates, and on a tap on a room draws the route to it from the current position.
 */
public class ExampleActivity extends Activity {

    /** The map server's base URL, given by whoever starts the activity. */
    public static final String EXTRA_SERVER_URL = "server_url";
    static final String TAG = "Example";

    SVGMapView mapView;
    private NexdLocationAgent agent;
    private SVGMapLineOverlay positionOverlay;
    private SVGMapLinesOverlay routeOverlay;
    private PointF position;
    private long floorId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = new SVGMapView(this);
        setContentView(mapView);
        mapView.registerMapViewListener(new SVGMapViewListener() {
            @Override
            public void onMapLoadComplete(long floorId, String floorName) {
                Log.i(TAG, "onMapLoadComplete " + floorId + " " + floorName);
                positionOverlay = new SVGMapLineOverlay(mapView);
                routeOverlay = new SVGMapLinesOverlay(mapView);
                mapView.addOverlay(routeOverlay, 1);
                mapView.addOverlay(positionOverlay, 2);
            }

            @Override
            public void onMapLoadError() {
                Log.i(TAG, "onMapLoadError");
            }

            @Override
            public void onGetCurrentMap(Bitmap map) {
                Log.i(TAG, "onGetCurrentMap " + map.getWidth() + "x" + map.getHeight());
            }
        });
        mapView.registerMapViewClickListener(new SVGMapViewClickListener() {
            @Override
            public void onClick(float currentx, float currenty, float x, float y, POIData poiData) {
                Log.i(TAG, "onClick " + poiData.getName() + " (" + poiData.getPoi_id() + ")");
                if (position != null) {
                    agent.planningLinesman(floorId, position.x, position.y, poiData, new RouteListener());
                }
            }
        });
        mapView.loadMap(getAssets(), "1001.svg");

        agent = NexdLocationAgent.getLocationAgent();
        agent.setContext(this);
        agent.setUrl(getIntent().getStringExtra(EXTRA_SERVER_URL));
        agent.setLocationConfig(this, "sample_loc", "sample");
        agent.setLocationListener(new NexdLocationListener() {
            @Override
            public void onLocationStart() {
                Log.i(TAG, "onLocationStart");
            }

            @Override
            public void onLocationSuccess(PointF point, String floor) {
                Log.i(TAG, "onLocationSuccess " + point + " floor " + floor);
                position = point;
                floorId = Long.parseLong(floor);
                if (positionOverlay != null) {
                    positionOverlay.setPosition(point, point);
                    mapView.refresh();
                }
            }

            @Override
            public void onLocationFailed(String errorCode) {
                Log.i(TAG, "onLocationFailed " + errorCode);
            }
        });
        agent.startLocation(1000);
    }

    @Override
    protected void onDestroy() {
        agent.stopLocation();
        mapView.onDestroy();
        super.onDestroy();
    }

    private class RouteListener implements NexdPlanningLiesmanListener {
        @Override
        public void onPlanningLiesmanStarting() {
            Log.i(TAG, "onPlanningLiesmanStarting");
        }

        @Override
        public void onPlanningLiesmanSuccess(PlanningLiesmanData route) {
            Log.i(TAG, "onPlanningLiesmanSuccess " + route.getPointDatas().size() + " points, floor "
                    + route.getStartFloorId() + " to " + route.getEndFloorId());
            List<PointF> points = new ArrayList<>();
            for (PointData point : route.getPointDatas()) {
                if (point.getFloorId() == mapView.getCurrentRenderingFloorId()) {
                    points.add(point.getPointF());
                }
            }
            routeOverlay.setPositions(points);
            mapView.refresh();
        }

        @Override
        public void onPlanningLiesmanFailed(String errorCode) {
            Log.i(TAG, "onPlanningLiesmanFailed " + errorCode);
        }
    }
}
