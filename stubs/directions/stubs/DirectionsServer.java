// Stand-in for the Directions web service (not to be had here). A JDK HTTP server on 127.0.0.1 that
// answers GET .../json?origin=lat,lng&destination=lat,lng&mode=walking|transit with one route, one
// leg and one step: the great-circle leg, its duration at the mode's speed, the coordinates as
// addresses and an encoded polyline of the two points. No origin or destination, or a point that
// is not a number: INVALID_REQUEST.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melvirex.amt.utils.SphericalMercator;

public final class DirectionsServer {
    private static final double WALKING_KMH = 5;
    private static final double TRANSIT_KMH = 20;

    private final HttpServer mServer;

    private DirectionsServer(HttpServer server) {
        mServer = server;
    }

    /** Starts on a free port of 127.0.0.1. */
    public static DirectionsServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", DirectionsServer::handle);
        server.start();
        return new DirectionsServer(server);
    }

    /** The base URL; requests go to it plus "json". */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            body = answer(query(exchange.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            body = "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static JSONObject answer(Map<String, String> params) throws JSONException {
        if (!params.containsKey("origin") || !params.containsKey("destination")) {
            return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray());
        }
        double[] from = point(params.get("origin"));
        double[] to = point(params.get("destination"));
        // Any mode other than "transit", driving or bicycling included, is answered as walking at
        // 5 km/h. The real service routes each mode on its own network.
        boolean transit = "transit".equals(params.get("mode"));
        int meters = (int) Math.round(SphericalMercator.getDistanceFromLatLonInKm(from[0], from[1], to[0], to[1]) * 1000);
        int seconds = (int) Math.round(meters / ((transit ? TRANSIT_KMH : WALKING_KMH) / 3.6));
        String polyline = encode(from, to);
        String fromName = params.get("origin");
        String toName = params.get("destination");

        JSONObject step = new JSONObject()
                .put("travel_mode", transit ? "TRANSIT" : "WALKING")
                .put("html_instructions", "Da " + fromName + " a " + toName)
                .put("distance", value(meters, meters + " m"))
                .put("duration", value(seconds, Math.round(seconds / 60.0) + " min"))
                .put("polyline", new JSONObject().put("points", polyline));
        JSONObject leg = new JSONObject()
                .put("distance", value(meters, String.format("%.1f km", meters / 1000.0)))
                .put("duration", value(seconds, Math.round(seconds / 60.0) + " min"))
                .put("start_address", fromName)
                .put("end_address", toName)
                .put("steps", new JSONArray().put(step));
        // The transit details are generated, not real: the departure is departure_time or the
        // current clock, the arrival is that time plus the computed seconds, there is one stop per
        // 400 m (at least one), and the line is always the same. The times carry only a text field
        // in the default time zone, whereas the real service also gives value and time_zone.
        if (transit) {
            long departure = params.containsKey("departure_time")
                    ? Long.parseLong(params.get("departure_time")) * 1000 : System.currentTimeMillis();
            JSONObject departs = new JSONObject().put("text", clock(departure));
            JSONObject arrives = new JSONObject().put("text", clock(departure + seconds * 1000L));
            leg.put("departure_time", departs).put("arrival_time", arrives);
            step.put("transit_details", new JSONObject()
                    .put("departure_stop", new JSONObject().put("name", fromName))
                    .put("arrival_stop", new JSONObject().put("name", toName))
                    .put("departure_time", departs)
                    .put("arrival_time", arrives)
                    .put("num_stops", Math.max(1, meters / 400))
                    .put("line", new JSONObject().put("short_name", "1").put("color", "#1565c0")));
        }
        JSONObject route = new JSONObject()
                .put("summary", fromName + " - " + toName)
                .put("overview_polyline", new JSONObject().put("points", polyline))
                .put("legs", new JSONArray().put(leg));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route));
    }

    private static JSONObject value(int value, String text) throws JSONException {
        return new JSONObject().put("value", value).put("text", text);
    }

    private static String clock(long millis) {
        return new SimpleDateFormat("HH:mm").format(new Date(millis));
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        double[] point = {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        if (!Double.isFinite(point[0]) || !Double.isFinite(point[1])) {
            throw new IllegalArgumentException("not a place: " + latLng);
        }
        return point;
    }

    /** The service's polyline encoding: signed deltas in 1e-5 degrees, 5 bits a character. */
    private static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            for (long delta : new long[] {lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }
}
