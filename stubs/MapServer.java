/*
 * A stand-in for the SDK's map server (the server NexdLocationAgent reaches through setUrl). It computes
 * every answer from the building in stubs/building.txt: routes (poi2poi.do, coordinate2poi.do), POI
 * search (searchPoi.do), and it takes the Wi-Fi collection upload (wifi.do).
 * Run from the repository root: java stubs/MapServer.java <port> [building file]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.stream.Collectors;

public class MapServer {

    /** A node of the walking graph; a POI's id is its feature_id, its type its space type (0: corridor). */
    record Node(long id, long floor, long building, double x, double y, int type, String branch) {
    }

    /** Computes a reply from the request's parameters; null (or an exception) answers isSuccess false. */
    interface Answer {
        String get(Map<String, String> params) throws Exception;
    }

    static final Map<Long, Node> nodes = new LinkedHashMap<>();
    static final Map<Long, Map<Long, Double>> edges = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/building.txt"))) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            if (f[0].equals("node")) {
                Node n = new Node(Long.parseLong(f[1]), Long.parseLong(f[2]), Long.parseLong(f[3]),
                        Double.parseDouble(f[4]), Double.parseDouble(f[5]), Integer.parseInt(f[6]), f[7]);
                nodes.put(n.id(), n);
            } else if (f[0].equals("edge")) {
                Node a = nodes.get(Long.parseLong(f[1])), b = nodes.get(Long.parseLong(f[2]));
                double cost = f.length > 3 ? Double.parseDouble(f[3]) : Math.hypot(a.x() - b.x(), a.y() - b.y());
                edges.computeIfAbsent(a.id(), k -> new HashMap<>()).put(b.id(), cost);
                edges.computeIfAbsent(b.id(), k -> new HashMap<>()).put(a.id(), cost);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        handle(server, "/lenovo/api/poi2poi.do", p -> route(poi(p.get("startPoiId")), poi(p.get("endPoiId")), p));
        handle(server, "/lenovo/api/coordinate2poi.do", p -> {
            long floor = Long.parseLong(p.get("floorId"));
            double x = Double.parseDouble(p.get("startX")), y = Double.parseDouble(p.get("startY"));
            Node start = nodes.values().stream().filter(n -> n.floor() == floor)
                    .min(Comparator.comparingDouble(n -> Math.hypot(n.x() - x, n.y() - y))).orElse(null);
            return route(start, poi(p.get("endPoiId")), p);
        });
        handle(server, "/lenovo/api/searchPoi.do", MapServer::searchPoi);
        handle(server, "/lenovo/v1.2/collection/initiative/wifi.do", p -> {
            String data = p.get("data");
            int scans = 0, depth = 0;
            char quote = 0;
            for (int i = 0; i < data.length(); i++) {
                char c = data.charAt(i);
                if (quote != 0) {
                    i += c == '\\' ? 1 : 0; // an escaped character stays inside the string
                    quote = c == quote ? 0 : quote;
                } else if (c == '\'' || c == '"') {
                    quote = c;
                } else if (c == '[' || c == '{') {
                    scans += c == '{' && depth == 1 ? 1 : 0;
                    depth++;
                } else if (c == ']' || c == '}') {
                    depth--;
                }
            }
            System.out.println("wifi.do: " + scans + " scans\n  data=" + data + "\n  result=" + p.get("result"));
            return "{\"isSuccess\":true}";
        });
        server.start();
        System.out.println("MapServer: " + nodes.size() + " nodes, listening on 127.0.0.1:" + port);
    }

    /** Serves path: parameters from the query and from a form body, the reply as JSON. */
    static void handle(HttpServer server, String path, Answer answer) {
        server.createContext(path, exchange -> {
            String reply;
            try {
                reply = answer.get(params(exchange));
            } catch (Exception e) {
                reply = null;
            }
            byte[] out = (reply == null ? "{\"isSuccess\":false}" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
    }

    static Map<String, String> params(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The POI with that id, or null. */
    static Node poi(String id) {
        Node n = nodes.get(Long.parseLong(id));
        return n != null && n.type() != 0 ? n : null;
    }

    /**
     * The shortest path by Dijkstra. Mode 0 avoids stairs, 1 elevators, 2 takes either: a node of the
     * avoided type may only be the start or the end, and no floor change is made through one.
     */
    static String route(Node start, Node end, Map<String, String> p) {
        if (start == null || end == null) {
            return null;
        }
        int mode = Integer.parseInt(p.get("mode"));
        int avoid = mode == 0 ? 5 : mode == 1 ? 4 : -1;
        Map<Long, Double> dist = new HashMap<>();
        Map<Long, Long> prev = new HashMap<>();
        PriorityQueue<Map.Entry<Long, Double>> queue = new PriorityQueue<>(Map.Entry.comparingByValue());
        dist.put(start.id(), 0.0);
        queue.add(Map.entry(start.id(), 0.0));
        while (!queue.isEmpty()) {
            Map.Entry<Long, Double> head = queue.poll();
            Node u = nodes.get(head.getKey());
            if (head.getValue() > dist.get(u.id()) || u == end || (u != start && u.type() == avoid)) {
                continue;
            }
            for (Map.Entry<Long, Double> edge : edges.getOrDefault(u.id(), Map.of()).entrySet()) {
                Node v = nodes.get(edge.getKey());
                double d = head.getValue() + edge.getValue();
                if ((v.floor() == u.floor() || (u.type() != avoid && v.type() != avoid))
                        && d < dist.getOrDefault(v.id(), Double.MAX_VALUE)) {
                    dist.put(v.id(), d);
                    prev.put(v.id(), u.id());
                    queue.add(Map.entry(v.id(), d));
                }
            }
        }
        if (!dist.containsKey(end.id())) {
            return null;
        }
        LinkedList<Long> path = new LinkedList<>();
        for (Long id = end.id(); id != null; id = prev.get(id)) {
            path.addFirst(id);
        }
        List<String> points = new ArrayList<>();
        Long before = null;
        for (Long id : path) {
            Node n = nodes.get(id);
            points.add(json("floorId", n.floor(), "x", num(n.x()), "y", num(n.y()),
                    "distance", num(before == null ? 0 : edges.get(before).get(id)), "branch", n.branch(),
                    "poitype", n.type(), "buildingId", n.building()));
            before = id;
        }
        return "{\"isSuccess\":true,\"results\":[" + String.join(",", points) + "]}";
    }

    /** The POIs of a space type on a floor within scope of a point, nearest first; an unknown floor fails. */
    static String searchPoi(Map<String, String> p) {
        long floor = Long.parseLong(p.get("floorId"));
        double x = Double.parseDouble(p.get("currentX")), y = Double.parseDouble(p.get("currentY"));
        double scope = Double.parseDouble(p.get("scope"));
        int space = Integer.parseInt(p.get("spaceId"));
        if (nodes.values().stream().noneMatch(n -> n.floor() == floor)) {
            return null;
        }
        return nodes.values().stream()
                .filter(n -> n.floor() == floor && n.type() != 0 && n.type() == space
                        && Math.hypot(n.x() - x, n.y() - y) <= scope)
                .sorted(Comparator.comparingDouble(n -> Math.hypot(n.x() - x, n.y() - y)))
                .map(n -> json("spaceId", n.type(), "poiId", n.id(), "currentX", num(n.x()), "currentY", num(n.y()),
                        "dist", num(Math.hypot(n.x() - x, n.y() - y))))
                .collect(Collectors.joining(",", "{\"isSuccess\":true,\"results\":[", "]}"));
    }

    /** A JSON object of the given keys and values, every value a string. */
    static String json(Object... keysAndValues) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            s.append(i == 0 ? "" : ",").append('"').append(keysAndValues[i]).append("\":\"")
                    .append(keysAndValues[i + 1]).append('"');
        }
        return s.append('}').toString();
    }

    static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.2f", d);
    }
}
