/*
 * Locates a device indoors from Wi-Fi scans and talks to a remote service for routes and points of
 * interest, all through one shared singleton agent. Position files are loaded into coreAlgorithm
 * on a background thread, and then the collector is configured and started. Each Wi-Fi scan
 * callback becomes a Location thread. That thread builds a BSSID-to-level string, asks
 * coreAlgorithm for a result, reports it to the listener on the UI thread, posts the scan with
 * that result, sleeps, and then runs the newest pending thread if there is one. Route and search
 * calls build query URLs from url, appKey and mode, send Volley POSTs, and parse the string
 * replies into PointData or POIData lists. setContext must come before starting location or
 * sending requests, because it creates the request queue and the context is cast to Activity for
 * every UI-thread callback.
 */
package cn.belverel.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import cn.belverel.map.coreLocator.coreAlgorithm;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import cn.belverel.map.location.collector.Collector;
import cn.belverel.map.location.collector.CollectorConfig;
import cn.belverel.map.location.collector.bean.BasebandDataResult;
import cn.belverel.map.location.collector.bean.BluetoothDataResult;
import cn.belverel.map.location.collector.bean.WifiDataResult;
import cn.belverel.map.location.collector.listener.BasebandCollectorResultListener;
import cn.belverel.map.location.collector.listener.BluetoothCollrctorResultListener;
import cn.belverel.map.location.collector.listener.WifiCollectorResultListener;
import cn.belverel.map.location.collector.util.NexdCollectionAgent;
import cn.belverel.map.location.task.core.NexdCollectionAsyncTask;
import cn.belverel.map.location.task.core.TaskExecutor;
import cn.belverel.map.location.utils.Log;
import cn.belverel.map.rendering.POIData;
import cn.belverel.map.rendering.PlanningLiesmanData;
import cn.belverel.map.rendering.PointData;
import cn.belverel.map.rendering.core.componet.SVGMapView;
import cn.belverel.map.rendering.core.componet.data.Floors;
import cn.belverel.map.rendering.core.componet.data.FloorsFeature;
import cn.belverel.map.rendering.core.helper.FloorsUtils;
import cn.belverel.map.rendering.core.helper.JsonParseUtil;
import cn.belverel.map.utils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are shared between collector callbacks, Location worker threads and the UI thread,
 * such as dbm, locationFloorId, ratesTime and the pending-thread list. None of them is volatile,
 * and only the list is synchronized.
 */
public class NexdLocationAgent {

    /**
     * Used to open assets, to create the Volley queue, and as an Activity for every runOnUiThread
     * call. A context that is not an Activity makes each result delivery throw ClassCastException.
     */
    private Context context;
    private NexdLocationListener locationListener;

    /**
     * Gets each raw Wi-Fi list together with the latest baseband strength. Whether it is set when
     * startLocation runs also decides whether baseband collection is enabled.
     */
    private NexdLocationSignalListener nexdLocationSignalListener;

    /**
     * Kept as a builder so that startLocation can change the Wi-Fi, baseband and Bluetooth
     * switches and delays on each start before building a fresh config.
     */
    private CollectorConfig.Builder collectorConfig;
    private NexdCollectionAgent collectionAgent;

    /**
     * Sent as the mode query parameter of both route-planning calls. It is read when the URL is
     * built, so a change only affects later calls.
     */
    private int planningLinesmanMode = PLANNING_LINESMANMODE_DEFAUIT;
    /**
     * Seconds per request. It is multiplied by 1000 for DefaultRetryPolicy. With the backoff
     * multiplier of 1.0, Volley doubles the timeout on each retry, so the defaults give attempts
     * of 6, 12, 24 and 48 seconds.
     */
    private int timeout = 6;
    /**
     * Number of retries after the first attempt, passed straight to DefaultRetryPolicy.
     */
    private int retries = 3;

    /**
     * Values for planningLinesmanMode. The server receives them as plain integers in the mode
     * parameter.
     */
    public final static int PLANNING_LINESMANMODE_NO_ELEVATOR = 1;
    public final static int PLANNING_LINESMANMODE_NO_STAIRWAY = 0;
    public final static int PLANNING_LINESMANMODE_DEFAUIT = 2;

    /**
     * Created in setContext and set to null by destory. Until setContext runs, stopLocation and
     * every request method dereference it and fail.
     */
    private RequestQueue requestQueue;
    /**
     * These tags let stopLocation cancel each kind of pending request as a group through
     * RequestQueue.cancelAll.
     */
    private static final String WIFI_RESULT_REQUEST_TAG = "wifi_result_request_tag";
    private static final String PLANNINGLINESMAN_REQUEST_TAG = "planninglinesman_request_tag";
    private static final String POISEARCH_REQUEST_TAG = "poisearch_request_tag";
    private String appKey;
    private String planningLinesmanUrl;
    /**
     * Latest baseband signal strength. The baseband callback writes it and the Wi-Fi callback
     * reads it, so it stays 0 until the first baseband result arrives and may lag one scan behind.
     */
    private int dbm = 0;
    /**
     * Set true after a scan dispatch leaves tasks pending, and set back to false when a Location
     * thread finishes and finds the list empty.
     */
    private boolean locationThreadStart = false;
    /**
     * Pending Location threads. It is synchronized because collector callbacks add to it while
     * Location threads remove from it. stopLocation clears it and destory sets it to null.
     */
    private List<Thread> locationThreadList;
    /**
     * Used both as the collector's Wi-Fi and Bluetooth delay and as the pause after each location
     * run, where Thread.sleep takes it as milliseconds.
     */
    private int ratesTime;
    private coreAlgorithm coreAlgo;
    /**
     * Base address for route and search requests; setUrl replaces it. The scan upload uses its own
     * fixed URL and ignores this field.
     */
    private String url = "http://203.0.113.42:9090";
    private int color;

    /**
     * -1 means success callbacks report the floor id returned by coreAlgorithm. Any other value
     * replaces that floor id in the callbacks, for example 12 is reported as "12" whatever floor
     * the locator found.
     */
    private long locationFloorId = -1;

    /**
     * Private so that instances come only from getLocationAgent. Sensors are turned off, the
     * collector delay is set to 1500 and active collection mode is chosen. Wi-Fi, baseband and
     * Bluetooth switches are left for startLocation to set.
     */
    private NexdLocationAgent() {
        collectionAgent = NexdCollectionAgent.getInstance();
        collectorConfig = new CollectorConfig.Builder();
        collectorConfig.setSensorEnable(false);
        collectorConfig.setCollectorDelay(1500);
        collectorConfig.setCollectionMode(Collector.COLLECTION_MODE_ACTIVE);
        locationThreadList = Collections.synchronizedList(new ArrayList<Thread>());
        coreAlgo = new coreAlgorithm();
    }

    /**
     * @param parentPath
     *         配置文件根目录
     * @param configName
     *         配置文件
     */
    public void setLocationConfig(final String parentPath, final String configName) {
        Runtime.getRuntime().gc();
        // Loading runs on a new thread, so this method returns before coreAlgorithm has any model.
        // Location runs that start earlier get whatever state initSet and floorSet have reached by
        // then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(NexdLocationAgent.this.getClass().getSimpleName(), "配置文件： " + configName);
                    // Every file is parentPath, a separator, a base name and an extension. A
                    // missing file throws FileNotFoundException, which the IOException catch
                    // prints, and the remaining loads in this run are skipped.
                    InputStream opt = new FileInputStream(new File(parentPath + File.separator + configName + ".optparam"));
                    InputStream wifilist = new FileInputStream(new File(parentPath + File.separator + configName + ".wifilist"));
                    InputStream wp = new FileInputStream(new File(parentPath + File.separator + configName + ".wp"));

                    coreAlgo.initSet(opt, wp, wifilist);

                    // The floor model files share the location base name minus its last four
                    // characters; for example configName "B2F1_loc" gives "B2F1". A name shorter
                    // than four characters throws StringIndexOutOfBoundsException, which the
                    // IOException catch does not handle, so the loader thread ends.
                    String floorName = configName.substring(0, configName.length() - 4);
                    Log.d("FloorNameLog", floorName);
                    InputStream mean = new FileInputStream(new File(parentPath + File.separator + floorName + ".mean"));
                    InputStream var = new FileInputStream(new File(parentPath + File.separator + floorName + ".var"));
                    InputStream weight = new FileInputStream(new File(parentPath + File.separator + floorName + ".weight"));
                    InputStream floor_wifilist = new FileInputStream(new File(parentPath + File.separator + floorName + ".wifilist"));
                    // floorSet runs only after initSet has returned, so the floor model is never
                    // loaded without the location model from the same call.
                    coreAlgo.floorSet(mean, var, weight, floor_wifilist);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 设置wifi与基站数据监听
     *
     * @param nexdLocationSignalListener
     */
    public void setNexdLocationSignalListener(NexdLocationSignalListener nexdLocationSignalListener) {
        // Must be set before startLocation if baseband data is wanted, since baseband collection
        // is enabled only when this listener is present at start.
        this.nexdLocationSignalListener = nexdLocationSignalListener;
    }


    /**
     * 您可以省略使用该方法用户会使用默认值
     *
     * @param textSize
     */
    public void setTextSize(int textSize) {
        // Writes a static field, so the size is shared by everything that reads
        // BitmapUtils.TEXTSIZE, not held per agent.
        BitmapUtils.TEXTSIZE = textSize;
    }

    /**
     * 读取定位配置文件，将配置文件放在assets文件下
     *
     * @param configNameForLocation
     *         定位
     * @param configNameForFloor
     *         楼层识别
     */
    public void setLocationConfig(final Context context, final String configNameForLocation, final String configNameForFloor) {
        Runtime.getRuntime().gc();
        // The asset reads run off the calling thread. Either name may be null to skip that model.
        // Both models share one try block, so an IOException on a location asset also skips the
        // floor assets.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i(NexdLocationAgent.this.getClass().getSimpleName(), "定位文件: " + configNameForLocation + "\n" + " 配置文件：" + configNameForFloor);
                    if (configNameForLocation != null) {
                        InputStream opt = context.getAssets().open(configNameForLocation + ".optparam");
                        InputStream wifilist = context.getAssets().open(configNameForLocation + ".wifilist");
                        InputStream wp = context.getAssets().open(configNameForLocation + ".wp");
                        coreAlgo.initSet(opt, wp, wifilist);
                    }
                    if (configNameForFloor != null) {
                        setLocationConfigForFloor(context, configNameForFloor);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Opens four assets named configName plus .mean, .var, .weight and .wifilist and passes them
     * to coreAlgo.floorSet. It throws IOException to the caller's catch instead of handling it.
     */
    private void setLocationConfigForFloor(Context context, String configName) throws IOException {
        InputStream mean = context.getAssets().open(configName + ".mean");
        InputStream var = context.getAssets().open(configName + ".var");
        InputStream weight = context.getAssets().open(configName + ".weight");
        InputStream floor_wifilist = context.getAssets().open(configName + ".wifilist");
        coreAlgo.floorSet(mean, var, weight, floor_wifilist);
    }

    /**
     * 设置app的appkey
     *
     * @param appKey
     */
    public void setAppkey(String appKey) {
        // Appended to every query string and upload. Query strings replace null with an empty
        // string, but the upload's result field appends it raw, so a null key is sent there as the
        // text null.
        this.appKey = appKey;
    }

    /**
     * Synchronized so concurrent first calls share one instance. The null check is there because
     * destory clears INSTANCE; the next call then builds a new agent with default settings.
     */
    public static synchronized NexdLocationAgent getLocationAgent() {
        if (SingletonHolder.INSTANCE == null) {
            SingletonHolder.INSTANCE = new NexdLocationAgent();
        }
        return SingletonHolder.INSTANCE;
    }

    /**
     * Each call creates a new RequestQueue and replaces the old reference. Requests already queued
     * on the old queue are no longer reachable through cancelAll.
     */
    public void setContext(Context context) {
        collectionAgent.setContext(context);
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Only the route and POI search URLs read this base; it should not end with a slash, because
     * the paths appended after it start with one.
     */
    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * 直接使用本系统的指纹库进行定位
     *
     * @param ratesTime
     *         控制定位频率
     */
    public void startLocation(int ratesTime) {
        // Clears any earlier override so that results carry the floor id chosen by coreAlgorithm.
        locationFloorId = -1;
        startLocation(true, false, ratesTime);
    }

    /**
     * 加载室内定位SDK
     *
     * @param ratesTime
     *         控制定位频率
     * @param locationFloorId
     *         给定楼层Id，定位成功时回调此楼层Id
     */
    public void startLocation(int ratesTime, long locationFloorId) {
        // A non-negative id here replaces the computed floor in every later success callback until
        // stopLocation or the other startLocation resets it.
        this.locationFloorId = locationFloorId;
        startLocation(true, false, ratesTime);
    }

    /**
     * 开启定位
     *
     * @param wifi
     * @param beacon
     * @param ratesTime
     */

    private void startLocation(boolean wifi, boolean beacon, int ratesTime) {
        // Public callers always pass wifi true and beacon false. The same ratesTime becomes both
        // Wi-Fi delay arguments, the Bluetooth delay and the sleep inside each Location run.
        this.ratesTime = ratesTime;
        collectorConfig.setWifiEnable(wifi);
        if (nexdLocationSignalListener != null) {
            collectorConfig.setBasebandEnable(wifi);
        }

        collectorConfig.setBluetoothEnable(beacon);
        collectorConfig.setWifiDelay(ratesTime, ratesTime);
        collectorConfig.setBluetoothDelay(ratesTime);

        try {
            if (wifi) {
                // Only stores the strength in dbm so that the next Wi-Fi callback can pass it on
                // to the signal listener; baseband failures are ignored.
                collectionAgent.setBasebandCollectorResultListener(new BasebandCollectorResultListener() {
                    @Override
                    public void onSuccess(String scanId, BasebandDataResult basebandDataResult) {
                        dbm = basebandDataResult.getSignalStrength();
                    }

                    @Override
                    public void onFailed(String scanId, int failed_id, String message) {
                    }
                });


                collectionAgent.setWifiCollectorResultListener(new WifiCollectorResultListener() {
                    @Override
                    public void onSuccess(String scanId, final List<WifiDataResult> wifiDataResults) {
                        // The signal listener is told about empty scans, but a Location task is
                        // still queued below for them.
                        if (wifiDataResults == null || wifiDataResults.size() == 0) {
                            if (nexdLocationSignalListener != null) {
                                nexdLocationSignalListener.onLocationFailed("wifi采集信息为空");
                            }
                        } else {
                            if (nexdLocationSignalListener != null) {
                                nexdLocationSignalListener.onLocationSuccess(wifiDataResults, dbm);
                            }
                        }

                        Log.d("onSuccess", "onSuccess");
                        // The task is added and then the last element is removed, so under normal
                        // timing the scan just received runs at once. Anything left in the list is
                        // started later by a finishing Location thread.
                        locationThreadList.add(new Location(scanId, wifiDataResults));

                        Thread runnable = locationThreadList.remove(locationThreadList.size() - 1);
                        NexdCollectionAsyncTask.execute(runnable);
                        if (locationThreadList.size() > 0) {
                            if (!locationThreadStart) {
                                locationThreadStart = true;
                            }
                        }
                    }

                    @Override
                    public void onFailed(String scanId, int failed_id, String message) {
                        // Collector failures go to the location listener, not the signal listener,
                        // and they are delivered on the collector's own thread rather than the UI
                        // thread.
                        if (locationListener != null) {
                            locationListener.onLocationFailed(message);
                        }
                    }
                });
            }
        } catch (Exception e) {
        }

        if (beacon) {
            collectionAgent.setBluetoothCollectorResultListener(new BluetoothCollrctorResultListener() {
                @Override
                public void onSuccess(String scanId, BluetoothDataResult bluetoothDataResult) {
                }

                @Override
                public void onFailed(String scanId, int failed_id, String message) {
                }
            });
        }

        // The config is built only after all listeners are registered, so the collector starts
        // with them in place. An IllegalAccessException from startCollection is only printed and
        // location never begins.
        collectionAgent.setCollectorConfig(collectorConfig.build());
        try {
            collectionAgent.startCollection();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setLocationListener(NexdLocationListener locationListener) {
        this.locationListener = locationListener;
    }


    /**
     * Requires setContext to have run, because requestQueue is used directly. Detaching the Wi-Fi
     * listener stops new Location tasks. A task already running still finishes its current cycle
     * but finds an empty list afterwards.
     */
    public void stopLocation() {
        locationFloorId = -1;
        collectionAgent.stopCollection();
        requestQueue.cancelAll(PLANNINGLINESMAN_REQUEST_TAG);
        requestQueue.cancelAll(POISEARCH_REQUEST_TAG);
        requestQueue.cancelAll(WIFI_RESULT_REQUEST_TAG);
        locationThreadList.clear();
        collectionAgent.setWifiCollectorResultListener(null);
    }

    /**
     * Releases the collector and clears the singleton. Any reference to this object kept by
     * callers becomes unusable, while Location threads stop chaining because they check
     * requestQueue and locationThreadList for null.
     */
    public void destory() {
        collectionAgent.stopCollection();
        collectionAgent.destory();
        context = null;
        locationListener = null;
        collectorConfig = null;
        collectionAgent = null;
        requestQueue = null;
        appKey = "";
        planningLinesmanUrl = "";
        locationThreadList = null;
        coreAlgo = null;
        SingletonHolder.INSTANCE = null;
    }

    public void setPlanningLinesmanMode(int planningLinesmanMode) {
        this.planningLinesmanMode = planningLinesmanMode;
    }

    /**
     * Requests a route between two POI ids. Both POIs must be non-null, and the appKey and mode
     * values are read at call time.
     */
    public void planningLinesman(POIData startPoi, POIData endPoi, final NexdPlanningLiesmanListener planningLiesmanListener) {
        StringBuilder url = new StringBuilder();
        url.append(this.url)
                .append("/lenovo/api/poi2poi.do")
                .append("?").append("appKey").append("=").append(appKey == null ? "" : appKey)
                .append("&").append("startPoiId").append("=").append(startPoi.getPoi_id())
                .append("&").append("endPoiId").append("=").append(endPoi.getPoi_id())
                .append("&").append("mode").append("=").append(planningLinesmanMode);

        Log.d("POI_POI", url);

        requestPlanningLinesman(planningLiesmanListener, url);
    }

    /**
     * onPlanningLiesmanStarting runs on the caller's thread before the request is queued. Volley
     * delivers responses on the main thread, and runOnUiThread then runs each callback at once.
     * Every branch ends in exactly one success or failure callback when the listener is non-null.
     */
    private void requestPlanningLinesman(final NexdPlanningLiesmanListener planningLiesmanListener, StringBuilder url) {
        if (planningLiesmanListener != null) {
            planningLiesmanListener.onPlanningLiesmanStarting();
        }
        StringRequest planningLinesmanRequest = new StringRequest(Request.Method.POST, url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("planningLinesman", "@@" + response);
                if (!TextUtils.isEmpty(response)) {
                    Map<String, Object> map = new JsonParseUtil().parse(response);
                    if (map != null) {
                        // Only a Boolean TRUE counts as success; a string "true" or a missing key
                        // leads to the request-failed message.
                        if (Boolean.TRUE.equals(map.get("isSuccess"))) {
                            // Every value in each result entry is expected to be a String. A
                            // non-string value makes the cast throw inside onResponse.
                            List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("results");
                            long startFloorId = -1;
                            long endFloorId = -1;

                            PlanningLiesmanData planningLiesmanData = new PlanningLiesmanData();
                            List<PointData> pointDatas = new ArrayList<>();

                            for (int i = 0, len = list.size(); i < len; i++) {
                                Map<String, Object> result_map = list.get(i);
                                PointData pointData = new PointData();

                                // The start floor comes from the first point and the end floor
                                // from the last. A one-point route uses that point for both. An
                                // empty list leaves both at -1 and ends in the failure branch
                                // below.
                                if (i == 0) {
                                    String startId = (String) result_map.get("floorId");
                                    startFloorId = Long.parseLong(TextUtils.isEmpty(startId) ? "-1" : startId);
                                }

                                if (i == len - 1) {
                                    String endId = (String) result_map.get("floorId");
                                    endFloorId = Long.parseLong(TextUtils.isEmpty(endId) ? "-1" : endId);
                                }

                                // Missing or empty x, y, distance and floorId values fall back to
                                // -1, and branch falls back to an empty string. For example, an
                                // entry with only x "3.5" gives point (3.5, -1).
                                pointData.setPointF(
                                        new PointF(Float.parseFloat(TextUtils.isEmpty((String) result_map.get("x")) ? "-1" : (String) result_map.get("x")),
                                                Float.parseFloat(TextUtils.isEmpty((String) result_map.get("y")) ? "-1" : (String) result_map.get("y")))
                                );

                                pointData.setDistance(Float.parseFloat(TextUtils.isEmpty((String) result_map.get("distance")) ? "-1" : (String) result_map.get("distance")));
                                pointData.setBranch(TextUtils.isEmpty((String) result_map.get("branch")) ? "" : (String) result_map.get("branch"));
                                String floorId = (String) result_map.get("floorId");
                                pointData.setFloorId(Long.parseLong(TextUtils.isEmpty(floorId) ? "-1" : floorId));
                                // poitype has no fallback, so a missing or non-numeric value
                                // throws NumberFormatException out of onResponse and no listener
                                // callback is made.
                                pointData.setPoiType(Integer.parseInt((String) result_map.get("poitype")));

                                String buildingString = (String) result_map.get("buildingId");
                                pointData.setBuildingId(Long.parseLong(TextUtils.isEmpty(buildingString) ? "-1" : buildingString));

                                pointDatas.add(pointData);
                            }

                            planningLiesmanData.setStartFloorId(startFloorId);
                            planningLiesmanData.setEndFloorId(endFloorId);
                            planningLiesmanData.setPointDatas(pointDatas);

                            // Success depends only on the first point's floor id being real;
                            // points later in the list may still carry -1 values.
                            if (startFloorId != -1) {
                                if (planningLiesmanListener != null) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            planningLiesmanListener.onPlanningLiesmanSuccess(planningLiesmanData);

                                        }
                                    });
                                } else {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (planningLiesmanListener != null) {
                                                planningLiesmanListener.onPlanningLiesmanFailed("result is null");
                                            }
                                        }
                                    });
                                }
                            } else {
                                if (planningLiesmanListener != null) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            planningLiesmanListener.onPlanningLiesmanFailed("result is null");
                                        }
                                    });
                                } else {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (planningLiesmanListener != null) {
                                                planningLiesmanListener.onPlanningLiesmanFailed("result is null");
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            // The server answered but did not report success, so the route request
                            // is reported as failed.
                            if (planningLiesmanListener != null) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        planningLiesmanListener.onPlanningLiesmanFailed("请求失败");
                                    }
                                });
                            }
                        }
                    } else {
                        // JsonParseUtil returned no map, which is reported as an invalid JSON
                        // reply.
                        if (planningLiesmanListener != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    planningLiesmanListener.onPlanningLiesmanFailed("JSON 不合法");
                                }
                            });
                        }
                    }
                } else {
                    // An empty body is reported the same way as a route with no start floor.
                    if (planningLiesmanListener != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                planningLiesmanListener.onPlanningLiesmanFailed("result is null");
                            }
                        });
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // VolleyError.getMessage can be null, for example on a timeout, so the listener
                // may receive a null reason.
                if (planningLiesmanListener != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            planningLiesmanListener.onPlanningLiesmanFailed(error.getMessage());
                        }
                    });

                }
            }
        });
        // A timeout of 6 and 3 retries gives at most four attempts of 6, 12, 24 and 48 seconds,
        // since the 1.0 multiplier doubles the timeout each time.
        planningLinesmanRequest.setRetryPolicy(new DefaultRetryPolicy(timeout * 1000, retries, 1.0f));
        // The tag lets stopLocation cancel route requests that are still pending.
        planningLinesmanRequest.setTag(PLANNINGLINESMAN_REQUEST_TAG);
        requestQueue.add(planningLinesmanRequest);
    }

    /**
     * Applies only to requests created after the call; queued requests keep the policy they were
     * built with.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }


    /**
     * @param floorId
     *         楼层id
     * @param x
     *         起点x
     * @param y
     *         起点y
     * @param endPoi
     *         终点poi
     */
    public void planningLinesman(long floorId, float x, float y, POIData endPoi, final NexdPlanningLiesmanListener planningLiesmanListener) {
        // The float coordinates are written with Java's default float formatting, so 12.5f becomes
        // 12.5 and 1.0E7f is sent in exponent form.
        StringBuilder url = new StringBuilder();
        url.append(this.url)
                .append("/lenovo/api/coordinate2poi.do")
                .append("?").append("appKey").append("=").append(appKey == null ? "" : appKey)
                .append("&").append("startX").append("=").append(x)
                .append("&").append("startY").append("=").append(y)
                .append("&").append("floorId").append("=").append(floorId)
                .append("&").append("endPoiId").append("=").append(endPoi.getPoi_id())
                .append("&").append("mode").append("=").append(planningLinesmanMode);
        requestPlanningLinesman(planningLiesmanListener, url);
    }


    /**
     * 单机版poi搜索
     *
     * @param currentFloorId
     * @param poiType
     * @param scope
     * @param x
     * @param y
     * @param poiSearchListener
     */
    public void poiSearch(long currentFloorId, int poiType, int scope, float x, float y, final POISearchListener poiSearchListener, SVGMapView mapView) {


        // Only poiType, x and y reach the map view. The search runs synchronously on the caller's
        // thread, so onSearchStart is called after the results already exist. An empty list counts
        // as success and only null counts as failure.
        List<POIData> poiDatas = mapView.poiSearch(poiType, x, y);

        poiSearchListener.onSearchStart();

        if (poiDatas != null) {
            poiSearchListener.onSearchSuccess(poiDatas);
        } else {
            poiSearchListener.onSearchFailed("搜索失败");
        }
    }

    public FloorsFeature getFloorsFeature(SVGMapView svgMapView) {
        // Delegates to the map view; the result depends entirely on what that view has loaded.
        return svgMapView.getFloorFeature();
    }


    /**
     * 扩展poi搜索功能
     *
     * @param x
     * @param y
     * @param currentFloorId
     * @param poiType
     * @param scope
     * @param poiSearchListener
     */
    public void poiSearch(float x, float y, long currentFloorId, int poiType, int scope, final POISearchListener poiSearchListener) {

        // The start callback runs before the URL is built, on the caller's thread. poiType is sent
        // as the spaceId parameter.
        if (poiSearchListener != null) {
            poiSearchListener.onSearchStart();
        }

        StringBuilder builder = new StringBuilder();
        builder.append(url)
                .append("/lenovo/api/searchPoi.do")
                .append("?appKey=").append(appKey == null ? "" : appKey)
                .append("&floorId=").append(currentFloorId)
                .append("&currentX=").append(x)
                .append("&currentY=").append(y)
                .append("&scope=").append(scope)
                .append("&spaceId=").append(poiType);

        Log.d("searchPoi", builder.toString());
        StringRequest poiSearchRequest = new StringRequest(Request.Method.POST, builder.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("httpRequest", response);
                Map<String, Object> map = new JsonParseUtil().parse(response);
                // Each result must carry spaceId, poiId, currentX, currentY and dist as numeric
                // strings. A missing one throws out of onResponse and no callback follows. Floor
                // id is set to -1 and the text fields are left empty.
                if (map != null && Boolean.TRUE.equals(map.get("isSuccess"))) {
                    List<Map<String, Object>> results = (List<Map<String, Object>>) map.get("results");
                    List<POIData> poiDataList = new ArrayList<>();
                    POIData poiData;
                    for (Map<String, Object> result : results) {
                        poiData = new POIData();
                        poiData.setFloor_id(-1L);
                        poiData.setLocation("");
                        poiData.setFloor("");

                        poiData.setSpaceType(Integer.parseInt((String) result.get("spaceId")));
                        poiData.setPoi_id(Long.parseLong((String) (result.get("poiId"))));
                        poiData.setCenter_x(Float.parseFloat((String) result.get("currentX")));
                        poiData.setCenter_y(Float.parseFloat((String) result.get("currentY")));
                        poiData.setDistance(Float.parseFloat((String) result.get("dist")));
                        poiData.setName("");
                        poiData.setUrl("");
                        poiDataList.add(poiData);
                    }

                    if (poiSearchListener != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                poiSearchListener.onSearchSuccess(poiDataList);
                            }
                        });
                    }
                } else {
                    if (poiSearchListener != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                poiSearchListener.onSearchFailed("网络错误");
                            }
                        });
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (poiSearchListener != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            poiSearchListener.onSearchFailed(error.getMessage());
                        }
                    });
                }
            }
        });
        poiSearchRequest.setRetryPolicy(new DefaultRetryPolicy(timeout * 1000, retries, 1.0f));
        poiSearchRequest.setTag(POISEARCH_REQUEST_TAG);
        requestQueue.add(poiSearchRequest);
    }


    public void setHightLightColor(int color) {
        // Kept in the instance and also copied to a static BitmapUtils field, so the static copy
        // is the one shared with the drawing code.
        this.color = color;
        BitmapUtils.color = color;
    }

    public void setShowTextSize(int size) {
        // Static and shared process-wide, like the other BitmapUtils setters here.
        BitmapUtils.SHOWTEXTSIZE = size;
    }

    public void setIsHightLight(boolean hightLight) {
        BitmapUtils.hightLight = hightLight;
    }

    /**
     * One instance is made per Wi-Fi scan. The fields floorId, x and y keep the result of this run
     * so that the upload below can send it, and they stay "-1" when location fails.
     */
    private class Location extends Thread {
        private String scanId;
        private List<WifiDataResult> wifiDataResults;
        private String floorId = "-1";
        private String x = "-1";
        private String y = "-1";

        public Location(String scanId, List<WifiDataResult> wifiDataResults) {
            this.scanId = scanId;
            this.wifiDataResults = wifiDataResults;
        }

        @Override
        public void run() {
            // The start callback is posted to the UI thread, and the listener is checked again
            // there because it can change before the post runs.
            if (locationListener != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (locationListener != null) {
                            locationListener.onLocationStart();
                        }
                    }
                });
            }

            // This call blocks the worker thread while coreAlgorithm runs. It returns an empty
            // string when building or locating fails.
            String locationResult = onLocationThread(wifiDataResults);

            Log.d("locationResult", "## " + locationResult);
            if (!TextUtils.isEmpty(locationResult)) {
                try {
                    JSONObject jsonObject = new JSONObject(locationResult);
                    // JSONObject.getString throws JSONException for a missing key. The null checks
                    // therefore never change the values, and a missing key skips all listener
                    // calls while still letting the upload and chaining below run.
                    floorId = jsonObject.getString("floor_id") == null ? "-1" : jsonObject.getString("floor_id");
                    x = jsonObject.getString("x") == null ? "-1" : jsonObject.getString("x");
                    y = jsonObject.getString("y") == null ? "-1" : jsonObject.getString("y");

                    // There are three outcomes. A floor of "-1" is a failure. A known floor with
                    // both coordinates known is a success with a point, for example floor "7", x
                    // "4.0", y "9.5" gives (4.0, 9.5). A known floor with either coordinate "-1"
                    // is a success with a null point.
                    if (floorId.equals("-1") && locationListener != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (locationListener != null) {
                                    locationListener.onLocationFailed("定位失败");
                                }
                            }
                        });
                    } else if (!x.equals("-1") && !y.equals("-1")) {
                        final PointF pointF = new PointF(Float.parseFloat(x), Float.parseFloat(y));

                        if (locationListener != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (locationListener != null) {
                                        // locationFloorId is read when the UI runnable runs, not
                                        // when the result was computed, so a startLocation or
                                        // stopLocation in between changes the reported floor.
                                        if (locationFloorId == -1) {
                                            locationListener.onLocationSuccess(pointF, floorId);
                                        } else {
                                            locationListener.onLocationSuccess(pointF, String.valueOf(locationFloorId));
                                        }
                                    }
                                }
                            });
                        }
                    } else if (locationListener != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (locationListener != null) {
                                    if (locationFloorId == -1) {
                                        locationListener.onLocationSuccess(null, floorId);
                                    } else {
                                        locationListener.onLocationSuccess(null, String.valueOf(locationFloorId));
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (locationListener != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The NullPointerException catch only logs that location has stopped,
                            // covering objects released while this runnable was waiting on the UI
                            // thread.
                            try {
                                if (locationListener != null) {
                                    locationListener.onLocationFailed("定位失败");
                                }
                            } catch (NullPointerException e) {
                                Log.e(getClass().getSimpleName(), "已停止定位");
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            // The upload is queued from the UI thread, and requestQueue is checked again there
            // because destory may null it between the two checks. It always carries this run's
            // result values, including "-1" on failure.
            if (requestQueue != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestQueue == null) {
                            return;
                        }
                        PostWifiCollectorResult postWifiCollectorResultRequest = new PostWifiCollectorResult(
                                scanId,
                                floorId,
                                x,
                                y,
                                wifiDataResults,
                                new DefaultResponseListener(),
                                new DefaultErrorListener());
                        postWifiCollectorResultRequest.setTag(WIFI_RESULT_REQUEST_TAG);
                        requestQueue.add(postWifiCollectorResultRequest);
                    }
                });
            }


            try {
                // Spaces successive runs by ratesTime milliseconds. An interrupt is only printed
                // and the chain continues.
                Thread.sleep(ratesTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            // Starts the most recently queued scan and leaves older ones waiting. The null check
            // covers destory having cleared the list while this thread slept.
            if (locationThreadList != null && locationThreadList.size() > 0) {
                TaskExecutor.startAllowingLoss(locationThreadList.remove(locationThreadList.size() - 1));
            } else {
                locationThreadStart = false;
            }
        }

        /**
         * Builds a JSON object that maps each BSSID to its level as a string. Two scans give
         * {"00:11:22:33:44:55":"-58","66:77:88:99:aa:bb":"-71"} with newlines and tabs between
         * entries, and an empty list gives "{}". A null list throws here before the try.
         */
        private String onLocationThread(List<WifiDataResult> wifiDataResults) {
            String result = "";
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            for (int i = 0, len = wifiDataResults.size(); i < len; i++) {
                WifiDataResult wifiDataResult = wifiDataResults.get(i);
                stringBuilder.append("\n\t\t")
                        .append("\"").append(wifiDataResult.getBssid()).append("\"")
                        .append(":")
                        .append("\"").append(Integer.toString(wifiDataResult.getLevel())).append("\"");
                if (i < len - 1) {
                    stringBuilder.append(",");
                }
            }
            stringBuilder.append("}");
            Log.d("wifi", " " + wifiDataResults.size());
            Log.d("onLocationThread", "" + stringBuilder.toString());
            Log.d("onLocationThread", "Calling");
            long startTime = System.currentTimeMillis();
            try {
                // Any exception from locateOutput is swallowed and leaves result as "", which run
                // then reports as a location failure.
                result = coreAlgo.locateOutput(stringBuilder.toString());
            } catch (JSONException jsonException) {
            } catch (NullPointerException nullPointerException) {
            } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            } catch (Exception ex) {
            }


            long endTime = System.currentTimeMillis();
            // The logged time covers only locateOutput, not building the string.
            Log.d("onLocationThreadTime", "Location Agent Time Comsumption   " + (endTime - startTime));
            return result;
        }
    }


    /**
     * The holder creates an agent when the class is first loaded. getLocationAgent may still
     * replace INSTANCE after destory, which is why the field is not final.
     */
    private static class SingletonHolder {
        private static NexdLocationAgent INSTANCE = new NexdLocationAgent();
    }

    /**
     * Uploads one scan and its location result as form fields. Volley calls getParams when it
     * sends the request, so the fields set in the constructor are in place by then.
     */
    private class PostWifiCollectorResult extends Request<String> {
        private DefaultResponseListener defaultResponseListener = new DefaultResponseListener();
        private Response.Listener<String> mListener;
        private List<WifiDataResult> wifiDataResults;
        private String scanId;
        private String floorId;
        private String x;
        private String y;

        /**
         * This constructor chains to the fixed-URL POST constructor first and fills the data
         * fields afterwards.
         */
        public PostWifiCollectorResult(String scanId, String floorId, String x, String y, List<WifiDataResult> wifiDataResults, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            this("http://api.indoor-location.example/lenovo/v1.2/collection/initiative/wifi.do", listener, errorListener);
            this.scanId = scanId;
            this.floorId = floorId;
            this.x = x;
            this.y = y;
            this.wifiDataResults = wifiDataResults;
        }

        /**
         * The listener is kept here because deliverResponse must call it; the error listener is
         * handled by Volley's Request base class.
         */
        public PostWifiCollectorResult(int method, String url, Response.Listener<String> listener,
                                       Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            mListener = listener;
        }

        public PostWifiCollectorResult(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            this(Method.POST, url, listener, errorListener);

        }

        /**
         * Produces a "data" array with one single-quoted object per access point. Each object
         * repeats appKey and scanId. An SSID that is not a String becomes its String.valueOf text,
         * so null is sent as null.
         */
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            StringBuilder dataStringBuilder = new StringBuilder();
            dataStringBuilder.append("[");
            for (int i = 0, len = wifiDataResults.size(); i < len; i++) {
                WifiDataResult wifiDataResult = wifiDataResults.get(i);
                dataStringBuilder.append("{")
                        .append("appKey").append(":")
                        .append("'").append(appKey == null ? "" : appKey).append("',");


                dataStringBuilder.append("singleintensity").append(":").append(wifiDataResult.getSingleIntensity()).append(",");
                dataStringBuilder.append("timestamp").append(":").append(wifiDataResult.getTimestamp()).append(",");
                // Backslashes are doubled before quotes are escaped. The other order would double
                // the backslash just added for each quote. For example, SSID a'b\c becomes
                // a\'b\\c.
                dataStringBuilder.append("ssid").append(":").append("'").append(String.valueOf(wifiDataResult.getSsid()).replace("\\", "\\\\").replace("'", "\\'")).append("',");
                dataStringBuilder.append("capability").append(":").append("'").append(wifiDataResult.getCapability()).append("',");
                dataStringBuilder.append("bssid").append(":").append("'").append(wifiDataResult.getBssid()).append("',");
                dataStringBuilder.append("scanId").append(":").append("'").append(scanId).append("',");
                dataStringBuilder.append("frequency").append(":").append(wifiDataResult.getFrequency()).append(",");
                dataStringBuilder.append("level").append(":").append(wifiDataResult.getLevel());

                dataStringBuilder.append("}");
                if (i < len - 1) {
                    dataStringBuilder.append(",");
                }
            }
            dataStringBuilder.append("]");

            // The "result" array holds a single object with unquoted values, so a failed run is
            // sent as post_x:-1,post_y:-1,floor:-1.
            StringBuilder resultStringBuilder = new StringBuilder();
            resultStringBuilder.append("[")
                    .append("{");
            resultStringBuilder.append("appKey")
                    .append(":")
                    .append(appKey)
                    .append(",");

            resultStringBuilder.append("post_x")
                    .append(":")
                    .append(x)
                    .append(",");

            resultStringBuilder.append("post_y")
                    .append(":")
                    .append(y)
                    .append(",");

            resultStringBuilder.append("floor")
                    .append(":")
                    .append(floorId)
                    .append(",");


            resultStringBuilder.append("scanId")
                    .append(":")
                    .append(scanId);

            resultStringBuilder.append("}");
            resultStringBuilder.append("]");

            // Volley form-encodes this map as the POST body, so each field arrives as one
            // URL-encoded string.
            Map<String, String> map = new HashMap<>();
            map.put("data", dataStringBuilder.toString());
            map.put("result", resultStringBuilder.toString());

            return map;
        }

        /**
         * The body is decoded with the charset from the headers. If that charset is unsupported,
         * the platform default is used instead. Cache headers are parsed so the response can carry
         * cache entries.
         */
        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            try {
                parsed = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data);
            }
            return Response.success(parsed,
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        /**
         * Volley calls this on its delivery thread, which is the main thread by default. Only the
         * listener passed to the constructor is used.
         */
        @Override
        protected void deliverResponse(String response) {
            mListener.onResponse(response);
        }

    }

    /**
     * The upload's reply is only logged; nothing is fed back into location.
     */
    private class DefaultResponseListener implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {
            Log.d("DefaultResponseListener", "" + response);
        }
    }

    /**
     * Upload errors are only logged, so a failed upload has no effect on listeners or the location
     * chain.
     */
    private class DefaultErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("DefaultResponseListener", "" + error.getMessage());
        }
    }


    /**
     * Passes an asset stream to FloorsUtils; any IOException is printed and null is returned.
     */
    private Floors getFloors() {
        try {
            return FloorsUtils.getFloorsUtils().getFloors(context.getAssets().open(""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
