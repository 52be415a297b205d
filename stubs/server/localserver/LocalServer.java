/*
 * Stand-in for the parking API server (api.example) and the directions service, which cannot be
 * had here: a small HTTP server on this machine that answers from areas.csv beside it (JTS for the
 * geometry) and from the request's coordinates. It is not part of the app; the tests and the start
 * run it and point the app at it through the settings that Constants reads.
 */
package localserver;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygonal;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class LocalServer {

    private static final GeometryFactory FACTORY = new GeometryFactory();
    /** Rows of areas.csv: id, area manager id, area id, WKT. */
    private static final List<String[]> ROWS = new ArrayList<>();
    private static final List<Geometry> GEOMETRIES = new ArrayList<>();
    private static HttpServer server;
    private static int port;

    /** Starts the server if it is not running (on its former port, if any) and points the app at it. */
    public static synchronized void start() throws IOException, ParseException {
        if (server != null) {
            return;
        }
        if (ROWS.isEmpty()) {
            load();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", LocalServer::handle);
        server.start();
        port = server.getAddress().getPort();
        String base = "http://127.0.0.1:" + port;
        System.setProperty("parkeren.api_url", base);
        System.setProperty("parkeren.directions_url", base + "/maps/api/directions/json");
    }

    /** Stops the server, so that the app's requests fail as when it is unreachable. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void load() throws IOException, ParseException {
        WKTReader reader = new WKTReader(FACTORY);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                LocalServer.class.getResourceAsStream("areas.csv"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    String[] row = line.split(";");
                    GEOMETRIES.add(reader.read(row[3]));
                    ROWS.add(row);
                }
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            body = answer(exchange.getRequestURI());
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\": \"bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(URI uri) {
        String[] path = uri.getPath().split("/");
        if (path.length == 7 && path[1].equals("v1") && path[2].equals("areageometry")) {
            return areaGeometries(number(path[3]), number(path[4]), number(path[5]), number(path[6]));
        }
        if (path.length == 5 && path[1].equals("v1") && path[2].equals("inzone")) {
            return inZone(number(path[3]), number(path[4]));
        }
        if (uri.getPath().equals("/maps/api/directions/json")) {
            return directions(uri.getQuery());
        }
        throw new IllegalArgumentException("unknown path " + uri.getPath());
    }

    private static double number(String text) {
        double value = Double.parseDouble(text);
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new NumberFormatException(text);
        }
        return value;
    }

    /** The areas whose geometry meets the box; WKT x is the longitude. */
    private static String areaGeometries(double swLat, double swLng, double neLat, double neLng) {
        Geometry box = FACTORY.toGeometry(new Envelope(swLng, neLng, swLat, neLat));
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < ROWS.size(); i++) {
            if (GEOMETRIES.get(i).intersects(box)) {
                String[] row = ROWS.get(i);
                json.append(json.length() > 1 ? ", " : "").append(String.format(
                        "{\"AREAGEOMETRY_ID\": %s, \"AreaManagerId\": %s, \"AreaId\": \"%s\", "
                                + "\"AreaGeometryTxt\": \"%s\"}", row[0], row[1], row[2], row[3]));
            }
        }
        return json.append("]").toString();
    }

    private static String inZone(double lat, double lng) {
        Geometry point = FACTORY.createPoint(new Coordinate(lng, lat));
        boolean inZone = false;
        for (Geometry geometry : GEOMETRIES) {
            inZone |= geometry instanceof Polygonal && geometry.contains(point);
        }
        return "{\"InZone\": " + inZone + "}";
    }

    /** One straight route from origin to destination, each given as "lat,lng". */
    private static String directions(String query) {
        LatLng origin = null;
        LatLng destination = null;
        // Only origin and destination given as "lat,lng" are read, and every other parameter, such
        // as mode or key, is ignored; the real Directions service also takes addresses and honours
        // those parameters.
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            String[] pair = parameter.split("=", 2);
            if (pair[0].equals("origin")) {
                origin = latLng(pair[1]);
            } else if (pair[0].equals("destination")) {
                destination = latLng(pair[1]);
            }
        }
        if (origin == null || destination == null) {
            return "{\"routes\": [], \"status\": \"INVALID_REQUEST\"}";
        }
        // The distance is a straight line, not a road route as in the real service, and the
        // duration assumes 50 km per hour, so 25 km gives 30 mins.
        double km = distanceKm(origin, destination);
        String distance = km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km);
        long minutes = Math.max(1, Math.round(km / 50 * 60));
        // The route is only its two endpoints, not the road geometry the real service encodes;
        // backslashes are doubled so the encoding stays valid inside the JSON string.
        String points = PolyUtil.encode(Arrays.asList(origin, destination)).replace("\\", "\\\\");
        // end_address holds the destination's coordinates to five decimals, where the real service
        // gives a street address.
        return String.format(Locale.US, "{\"routes\": [{\"bounds\": {"
                        + "\"northeast\": {\"lat\": %f, \"lng\": %f}, \"southwest\": {\"lat\": %f, \"lng\": %f}}, "
                        + "\"overview_polyline\": {\"points\": \"%s\"}, \"legs\": [{"
                        + "\"end_address\": \"%.5f, %.5f\", \"distance\": {\"text\": \"%s\"}, "
                        + "\"duration\": {\"text\": \"%d %s\"}}]}], \"status\": \"OK\"}",
                Math.max(origin.latitude, destination.latitude), Math.max(origin.longitude, destination.longitude),
                Math.min(origin.latitude, destination.latitude), Math.min(origin.longitude, destination.longitude),
                points, destination.latitude, destination.longitude, distance,
                minutes, minutes == 1 ? "min" : "mins");
    }

    /** A "lat,lng" pair, or null when it is not one. */
    private static LatLng latLng(String text) {
        try {
            String[] parts = text.split(",");
            double lat = number(parts[0]);
            double lng = number(parts[1]);
            return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new LatLng(lat, lng) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance (haversine) on a sphere of the earth's mean radius. */
    private static double distanceKm(LatLng from, LatLng to) {
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from.latitude))
                * Math.cos(Math.toRadians(to.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
