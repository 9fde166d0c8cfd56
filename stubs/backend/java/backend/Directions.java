// Stand-in for the app's backend, used for runs and tests: the directions service, answering in the Google Directions JSON shape.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static backend.Store.o;

final class Directions {

    private Directions() {
    }

    /**
     * A route from origin to destination through the waypoints ("lat,lng" each, "|"-separated,
     * "optimize:true" and "via:" allowed). Each leg runs along the meridian, then along the
     * parallel, like two streets at a right angle; one step per street.
     */
    static JsonObject route(Map<String, String> params) {
        List<double[]> stops = new ArrayList<>();
        try {
            stops.add(point(params.getOrDefault("origin", "")));
            for (String w : params.getOrDefault("waypoints", "").split("\\|")) {
                // With optimize:true the waypoints still keep the order they were given in, unlike
                // Google, which reorders them for the shortest trip.
                if (!w.isEmpty() && !w.startsWith("optimize:")) {
                    stops.add(point(w.replaceFirst("^via:", "")));
                }
            }
            stops.add(point(params.getOrDefault("destination", "")));
        } catch (RuntimeException e) {
            // Only "lat,lng" pairs are read, so an address or a missing origin or destination
            // gives NOT_FOUND here. Google accepts addresses and answers INVALID_REQUEST when
            // origin or destination is missing. The key parameter is never checked, while Google
            // answers REQUEST_DENIED without a valid one.
            return o("status", "NOT_FOUND", "routes", new JsonArray());
        }
        String mode = params.getOrDefault("mode", "driving");
        double speed = mode.equals("walking") ? 1.4 : mode.equals("bicycling") ? 4.5 : 8.3;
        List<double[]> path = new ArrayList<>(stops.subList(0, 1));
        JsonArray legs = new JsonArray();
        for (int k = 1; k < stops.size(); k++) {
            double[] a = stops.get(k - 1);
            double[] b = stops.get(k);
            double[] corner = {b[0], a[1]};
            JsonArray steps = new JsonArray();
            steps.add(step(a, corner, b[0] >= a[0] ? "norte" : "sur", speed, mode));
            steps.add(step(corner, b, b[1] >= a[1] ? "este" : "oeste", speed, mode));
            double meters = meters(a[0], a[1], corner[0], corner[1]) + meters(corner[0], corner[1], b[0], b[1]);
            legs.add(o("distance", o("text", String.format("%.1f km", meters / 1000), "value", Math.round(meters)),
                    "duration", o("text", Math.round(meters / speed / 60) + " min", "value", Math.round(meters / speed)),
                    "start_address", a[0] + "," + a[1], "end_address", b[0] + "," + b[1],
                    "start_location", latLng(a), "end_location", latLng(b), "steps", steps));
            path.add(corner);
            path.add(b);
        }
        double[] ne = {-90, -180};
        double[] sw = {90, 180};
        for (double[] p : path) {
            ne = new double[]{Math.max(ne[0], p[0]), Math.max(ne[1], p[1])};
            sw = new double[]{Math.min(sw[0], p[0]), Math.min(sw[1], p[1])};
        }
        JsonArray routes = new JsonArray();
        routes.add(o("bounds", o("northeast", latLng(ne), "southwest", latLng(sw)), "legs", legs,
                "overview_polyline", o("points", encode(path)), "summary", "Ruta local", "warnings", new JsonArray(),
                "waypoint_order", new JsonArray(), "copyrights", "Servicio de rutas local"));
        // geocoded_waypoints and waypoint_order are always empty, while Google gives one geocoded
        // entry per point and the order of the waypoints.
        return o("geocoded_waypoints", new JsonArray(), "routes", routes, "status", "OK");
    }

    private static JsonObject step(double[] a, double[] b, String heading, double speed, String mode) {
        double meters = meters(a[0], a[1], b[0], b[1]);
        return o("distance", o("text", Math.round(meters) + " m", "value", Math.round(meters)),
                "duration", o("text", Math.round(meters / speed / 60) + " min", "value", Math.round(meters / speed)),
                "start_location", latLng(a), "end_location", latLng(b), "html_instructions", "Avanza hacia el <b>" + heading + "</b>",
                "polyline", o("points", encode(Arrays.asList(a, b))), "travel_mode", mode.toUpperCase());
    }

    private static double[] point(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static JsonObject latLng(double[] p) {
        return o("lat", p[0], "lng", p[1]);
    }

    /** Google's encoded polyline format (1e5 precision, zigzag deltas in 5-bit chunks). */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long[] last = {0, 0};
        for (double[] p : points) {
            for (int c = 0; c < 2; c++) {
                long value = Math.round(p[c] * 1e5);
                long v = value - last[c] < 0 ? ~((value - last[c]) << 1) : (value - last[c]) << 1;
                last[c] = value;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
        }
        return sb.toString();
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
