package ca.lantarix.b2b.guard.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Replacement for Google's Directions web service (part of the backend replacement): the route
 * from origin to destination is the straight line between them, in ten steps, with its length and
 * the time it takes at 40 km/h.
 */
final class Directions {
    private static final double EARTH_RADIUS_M = 6371000;

    static BackendServer.Response route(String origin, String destination) {
        double[] from = parse(origin);
        double[] to = parse(destination);
        Map<String, Object> answer = new LinkedHashMap<>();
        // Only "lat,lng" text parses; addresses, which Google's service geocodes, get
        // INVALID_REQUEST here.
        if (from == null || to == null) {
            answer.put("status", "INVALID_REQUEST");
            answer.put("routes", List.of());
            return BackendServer.Response.json(answer);
        }
        List<Map<String, Object>> steps = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            double[] a = along(from, to, i / 10.0);
            double[] b = along(from, to, (i + 1) / 10.0);
            steps.add(Map.of("polyline", Map.of("points", encode(a, b))));
        }
        double meters = distance(from, to);
        Map<String, Object> leg = new LinkedHashMap<>();
        leg.put("start_address", origin);
        leg.put("end_address", destination);
        // Distance and duration hold only "text"; Google's service also sends a numeric "value" in
        // each.
        leg.put("distance", Map.of("text", text(meters)));
        leg.put("duration", Map.of("text", Math.max(1, Math.round(meters / 40000.0 * 60)) + " mins"));
        leg.put("steps", steps);
        answer.put("status", "OK");
        // Routes hold only legs; Google's also carry overview_polyline and bounds.
        answer.put("routes", List.of(Map.of("legs", List.of(leg))));
        return BackendServer.Response.json(answer);
    }

    static String distanceText(String from, String to) {
        double[] a = parse(from);
        double[] b = parse(to);
        return a == null || b == null ? "" : text(distance(a, b));
    }

    private static String text(double meters) {
        return meters < 1000 ? Math.round(meters) + " m" : String.format(Locale.US, "%.1f km", meters / 1000);
    }

    private static double[] parse(String latLng) {
        try {
            String[] parts = latLng.split(",");
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double[] along(double[] from, double[] to, double fraction) {
        return new double[]{from[0] + (to[0] - from[0]) * fraction, from[1] + (to[1] - from[1]) * fraction};
    }

    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline format. */
    private static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
