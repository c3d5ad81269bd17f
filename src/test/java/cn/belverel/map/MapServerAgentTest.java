/*
 * Exercises the agent's HTTP calls against a map server that runs as a separate Java process from
 * stubs/MapServer.java. The process is started once for the class on a free local port. Each test
 * points the agent at that server, or at a local socket or HttpServer that misbehaves, and then
 * asks for a route or a POI search. A Recorder takes the listener calls, and await idles the main
 * looper until two calls arrive, since replies are delivered there. tearDown puts the mode,
 * timeout and retries back, so one test's settings don't reach the next.
 */
package cn.belverel.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import cn.belverel.map.rendering.POIData;
import cn.belverel.map.rendering.PlanningLiesmanData;
import cn.belverel.map.rendering.PointData;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Route planning and POI search through NexdLocationAgent against the map server stand-in (stubs/MapServer.java).
 */
@RunWith(RobolectricTestRunner.class)
public class MapServerAgentTest {

    private static Process server;
    private static int port;
    private NexdLocationAgent agent;

    /** Records the listener calls, in order. */
    private static class Recorder implements NexdPlanningLiesmanListener, POISearchListener {
        /**
         * A request under test yields exactly two calls: "start", then "success" or "failed";
         * route and pois keep the last payload received.
         */
        final List<String> calls = new ArrayList<>();
        PlanningLiesmanData route;
        List<POIData> pois;

        public void onPlanningLiesmanStarting() { calls.add("start"); }
        public void onPlanningLiesmanSuccess(PlanningLiesmanData data) { route = data; calls.add("success"); }
        public void onPlanningLiesmanFailed(String errorCode) { calls.add("failed"); }
        public void onSearchStart() { calls.add("start"); }
        public void onSearchSuccess(List<POIData> poiList) { pois = poiList; calls.add("success"); }
        public void onSearchFailed(String errorCode) { calls.add("failed"); }

        /** Runs the main looper until a second call comes (at most 10 s). */
        Recorder await() throws InterruptedException {
            // Up to 200 rounds of 50 ms, about 10 s, stopping once two calls are in.
            for (int i = 0; i < 200 && calls.size() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            return this;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Binds port 0 to get a free port, then closes it at once so the server process can bind
        // it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Runs the single-file source with this JVM's own java binary; output is discarded and
        // errors go through to the test's stderr.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/MapServer.java", "" + port)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Polls until a connection succeeds; it fails after 300 tries of 100 ms (30 s), or as soon
        // as the process has exited.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                assertTrue("map server did not start", i < 300 && server.isAlive());
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        // Waits for the process to end, so no server outlives the test class.
        server.waitFor();
    }

    @Before
    public void setUp() {
        agent = NexdLocationAgent.getLocationAgent();
        agent.setContext(Robolectric.buildActivity(Activity.class).setup().get());
        agent.setUrl("http://127.0.0.1:" + port);
    }

    @After
    public void tearDown() {
        // Restores the default mode, a 6 s timeout and 3 retries, which the other tests rely on.
        agent.setPlanningLinesmanMode(NexdLocationAgent.PLANNING_LINESMANMODE_DEFAUIT);
        agent.setTimeout(6);
        agent.setRetries(3);
    }

    private static POIData poi(long id) {
        POIData poi = new POIData();
        // Only the id is set, and the route requests in these tests identify POIs by it alone.
        poi.setPoi_id(id);
        return poi;
    }

    private static List<Integer> types(PlanningLiesmanData route) {
        List<Integer> types = new ArrayList<>();
        for (PointData p : route.getPointDatas()) {
            types.add(p.getPoiType());
        }
        return types;
    }

    @Test
    public void routeBetweenPoisCrossesFloorsByTheWayTheModeAllows() throws Exception {
        agent.setPlanningLinesmanMode(NexdLocationAgent.PLANNING_LINESMANMODE_NO_STAIRWAY);
        Recorder r = new Recorder();
        // Asks for a route from POI 100101 on floor 1001 to POI 100201 on floor 1002, with
        // stairways barred.
        agent.planningLinesman(poi(100101), poi(100201), r);
        assertEquals(List.of("start", "success"), r.await().calls);
        assertEquals(1001, r.route.getStartFloorId());
        assertEquals(1002, r.route.getEndFloorId());
        List<PointData> points = r.route.getPointDatas();
        PointData first = points.get(0), last = points.get(points.size() - 1);
        assertEquals(1001, first.getFloorId());
        assertEquals(60, first.getPointF().x, 0);
        assertEquals(45, first.getPointF().y, 0);
        // The first point is the start itself, so its distance is 0; each later point's distance
        // is the leg leading to it.
        assertEquals(0, first.getDistance(), 0);
        assertEquals("main", first.getBranch());
        assertEquals(100, first.getBuildingId());
        assertEquals(1002, last.getFloorId());
        assertEquals(55, last.getDistance(), 0);
        float total = 0;
        for (PointData p : points) {
            total += p.getDistance();
        }
        // Summing every point's leg gives the route length, 870 here, including the last leg of
        // 55.
        assertEquals(870, total, 0.01);
        // With stairways barred the path has a type-4 point and no type-5 point; barring elevators
        // below swaps the two.
        assertTrue(types(r.route).contains(4));
        assertFalse(types(r.route).contains(5));

        agent.setPlanningLinesmanMode(NexdLocationAgent.PLANNING_LINESMANMODE_NO_ELEVATOR);
        r = new Recorder();
        agent.planningLinesman(poi(100101), poi(100201), r);
        assertEquals(List.of("start", "success"), r.await().calls);
        assertTrue(types(r.route).contains(5));
        assertFalse(types(r.route).contains(4));
    }

    /** A route asked without a listener, and replies that are no JSON or lack isSuccess, crash nothing. */
    @Test
    public void unheardRoutesAndUnreadableRepliesCrashNothing() throws Exception {
        // With no listener, the reply has to be dropped quietly; a recorded request follows to
        // show that the agent still works.
        agent.planningLinesman(poi(100101), poi(100201), null);
        Recorder r = new Recorder();
        agent.planningLinesman(poi(100101), poi(100201), r);
        assertEquals(List.of("start", "success"), r.await().calls);
        // This recorder never asked for anything, so await just idles for 10 s, letting the reply
        // to the listener-less request be handled.
        new Recorder().await();

        HttpServer odd = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        odd.createContext("/", exchange -> {
            // The POI search path gets an HTML page, and every other path gets an empty JSON
            // object with no isSuccess.
            byte[] body = (exchange.getRequestURI().getPath().endsWith("searchPoi.do") ? "<html>busy</html>" : "{}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        odd.start();
        agent.setUrl("http://127.0.0.1:" + odd.getAddress().getPort());
        r = new Recorder();
        agent.poiSearch(60, 100, 1002, 1, 150, r);
        // Both unreadable replies must end in "failed" after "start" rather than in an exception.
        assertEquals(List.of("start", "failed"), r.await().calls);
        r = new Recorder();
        agent.planningLinesman(poi(100101), poi(100201), r);
        assertEquals(List.of("start", "failed"), r.await().calls);
        odd.stop(0);
    }

    @Test
    public void aDestroyedAgentIsMadeAnew() throws Exception {
        // After destory, setUp fetches the agent again and sets its context and URL, and a route
        // must still succeed.
        agent.destory();
        setUp();
        Recorder r = new Recorder();
        agent.planningLinesman(poi(100101), poi(100103), r);
        assertEquals(List.of("start", "success"), r.await().calls);
    }

    @Test
    public void routeToAnUnknownPoiFails() throws Exception {
        Recorder r = new Recorder();
        // 999 is not a POI the server knows.
        agent.planningLinesman(poi(100101), poi(999), r);
        assertEquals(List.of("start", "failed"), r.await().calls);
    }

    @Test
    public void routeFromACoordinateStartsAtTheNearestNode() throws Exception {
        Recorder r = new Recorder();
        // The start is given as floor 1001 and the point (250,150) rather than as a POI.
        agent.planningLinesman(1001, 250, 150, poi(100103), r);
        assertEquals(List.of("start", "success"), r.await().calls);
        List<PointData> points = r.route.getPointDatas();
        assertEquals(4, points.size());
        // The route begins at (240,155), the node nearest the given point, not at the point
        // itself.
        assertEquals(240, points.get(0).getPointF().x, 0);
        assertEquals(155, points.get(0).getPointF().y, 0);
        assertEquals(40, points.get(2).getDistance(), 0);
        assertEquals(280, points.get(3).getPointF().x, 0);
        assertEquals(45, points.get(3).getPointF().y, 0);
        // The end point is POI 100103's node, on the same floor 1001, with type 2.
        assertEquals(2, points.get(3).getPoiType());
        assertEquals(1001, r.route.getEndFloorId());
    }

    @Test
    public void serverPoiSearchListsNearestFirstAndFailsWhenRefusedOrUnreachable() throws Exception {
        Recorder r = new Recorder();
        agent.poiSearch(60, 100, 1002, 1, 150, r);
        assertEquals(List.of("start", "success"), r.await().calls);
        assertEquals(3, r.pois.size());
        // The ids are in ascending distance from (60,100) on floor 1002: 100201 at (60,45) is 100
        // - 45 = 55 away, and 100205 comes next at 58.52.
        long[] ids = {100201, 100205, 100202};
        for (int i = 0; i < 3; i++) {
            assertEquals(ids[i], r.pois.get(i).getPoi_id());
            assertEquals(1, r.pois.get(i).getSpaceType());
        }
        assertEquals(60, r.pois.get(0).getCenter_x(), 0);
        assertEquals(45, r.pois.get(0).getCenter_y(), 0);
        assertEquals(55, r.pois.get(0).getDistance(), 0);
        assertEquals(58.52, r.pois.get(1).getDistance(), 0.01);

        r = new Recorder();
        // Floor 9999 is unknown to the server, so the search fails.
        agent.poiSearch(60, 100, 9999, 1, 150, r);
        assertEquals(List.of("start", "failed"), r.await().calls);

        int closed;
        // Binds and then closes a port, leaving nothing listening there, so the connection is
        // refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        agent.setUrl("http://127.0.0.1:" + closed);
        r = new Recorder();
        agent.poiSearch(60, 100, 1002, 1, 150, r);
        assertEquals(List.of("start", "failed"), r.await().calls);
    }

    @Test
    public void timeoutAndRetriesSetTheRetryPolicy() throws Exception {
        List<Socket> accepted = new ArrayList<>();
        // Leaving this try closes the socket, which makes accept throw and ends the acceptor
        // thread.
        try (ServerSocket silent = new ServerSocket(0)) {
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        // Accepts and keeps each connection without replying, so every attempt
                        // runs into the timeout.
                        Socket s = silent.accept();
                        synchronized (accepted) {
                            accepted.add(s);
                        }
                    }
                } catch (Exception e) {
                    // closed at the end of the test
                }
            });
            acceptor.start();
            agent.setUrl("http://127.0.0.1:" + silent.getLocalPort());
            agent.setTimeout(1);
            agent.setRetries(1);
            Recorder r = new Recorder();
            agent.poiSearch(60, 100, 1002, 1, 150, r);
            // 1 s, then one retry of 2 s (backoff multiplier 1), within await's 10 s: the default 6 s would not be
            assertEquals(List.of("start", "failed"), r.await().calls);
            synchronized (accepted) {
                // Two connections are expected: the first attempt and the single retry set by
                // setRetries(1).
                assertEquals(2, accepted.size());
                for (Socket s : accepted) {
                    s.close();
                }
            }
        }
    }
}
