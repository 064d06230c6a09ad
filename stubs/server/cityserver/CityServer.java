// Stand-in for the app's city server (http://cityserver.example/jersey and the city's url_base)
// and for Google's Directions API (https://maps.googleapis.com/maps/api/directions/json), which
// cannot be reached here. It answers every request the app makes from its own data for one city,
// "dub", and from the request: vehicles move along their line's route with the clock, arrival
// times are the route distance to the stop over the vehicle's speed, distances are measured from
// the given point, and a walking route is computed between the two given points.
//
// It is an HTTP proxy on this machine: start() points the JVM's http and https proxy properties at
// it. HTTPS arrives as CONNECT and is answered with TLS under the keystore named by the system
// property cityserver.keystore (password "changeit"), whose certificate the run's trust store holds.
package cityserver;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class CityServer {

    public static final String CITY_URL = "http://cityserver.example/jersey";
    static final String BASE = CITY_URL + "/";
    static final double BUS_SPEED = 8.0;      // metres a second
    static final double WALK_SPEED = 1.4;     // metres a second

    /** When this is false every request fails with a server error, as an unreachable server does. */
    public static volatile boolean up = true;
    /** Milliseconds since the epoch that the vehicles and timetables are computed for. */
    public static volatile Long clock;

    private static CityServer running;
    private final ServerSocket socket;
    private final SSLContext tls;

    // ---------------------------------------------------------------- the city's data

    static final class Line {
        final String id, color, name;
        final double[][] route;   // closed loop of {lat, lon}
        final int vehicles;
        final String firstDeparture;
        final int everyMinutes;

        Line(String id, String color, String name, int vehicles, String firstDeparture, int everyMinutes, double[]... route) {
            this.id = id;
            this.color = color;
            this.name = name;
            this.vehicles = vehicles;
            this.firstDeparture = firstDeparture;
            this.everyMinutes = everyMinutes;
            this.route = route;
        }
    }

    static final class Stop {
        final int id;
        final String en, es;
        final double lat, lon;
        final boolean inService;

        Stop(int id, String en, String es, double lat, double lon, boolean inService) {
            this.id = id;
            this.en = en;
            this.es = es;
            this.lat = lat;
            this.lon = lon;
            this.inService = inService;
        }
    }

    static final List<Line> LINES = Arrays.asList(
            new Line("1", "#E2001A", "Deira - Bur Dubai", 3, "06:00", 20,
                    new double[]{25.2697, 55.3095}, new double[]{25.2631, 55.2972}, new double[]{25.2532, 55.2973},
                    new double[]{25.2486, 55.3077}, new double[]{25.2590, 55.3160}),
            new Line("2", "#0066CC", "Downtown - Marina", 2, "06:30", 30,
                    new double[]{25.1972, 55.2744}, new double[]{25.1850, 55.2620}, new double[]{25.1412, 55.1853},
                    new double[]{25.0800, 55.1400}, new double[]{25.1500, 55.2000}),
            new Line("3", "#2E7D32", "Old Dubai loop", 1, "07:00", 45,
                    new double[]{25.2631, 55.2972}, new double[]{25.2640, 55.2890}, new double[]{25.2580, 55.2860},
                    new double[]{25.2532, 55.2973}));

    static final List<Stop> STOPS = Arrays.asList(
            new Stop(101, "Deira City Centre", "Deira City Centre", 25.2697, 55.3095, true),
            new Stop(102, "Gold Souk", "Zoco del Oro", 25.2631, 55.2972, true),
            new Stop(103, "Al Fahidi", "Al Fahidi", 25.2532, 55.2973, true),
            new Stop(104, "Creek Park", "Parque del Creek", 25.2486, 55.3077, false),
            new Stop(105, "Dubai Mall", "Dubai Mall", 25.1972, 55.2744, true),
            new Stop(106, "Business Bay", "Business Bay", 25.1850, 55.2620, true),
            new Stop(107, "Dubai Marina", "Puerto deportivo", 25.0800, 55.1400, true),
            new Stop(108, "Spice Souk", "Zoco de las especias", 25.2640, 55.2890, true));

    static final Object[][] SALES_POINTS = {
            {"Deira kiosk", "Al Rigga Rd", 25.2660, 55.3150},
            {"Gold Souk ticket office", "Old Baladiya St", 25.2625, 55.2965},
            {"Al Fahidi kiosk", "Al Fahidi St", 25.2540, 55.2980},
            {"Marina Walk office", "Marina Walk", 25.0780, 55.1390}};

    // ---------------------------------------------------------------- start and stop

    /** Starts the server once on a free port of this machine and points the JVM's proxies at it. */
    public static synchronized CityServer start() throws Exception {
        if (running == null) {
            running = new CityServer();
            String port = String.valueOf(running.socket.getLocalPort());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
            System.setProperty("http.nonProxyHosts", "");
        }
        up = true;
        clock = null;
        return running;
    }

    private CityServer() throws Exception {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        tls = SSLContext.getInstance("TLS");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("cityserver.keystore", "target/stub-tls.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        tls.init(kmf.getKeyManagers(), null, null);
        Thread acceptor = new Thread(this::accept, "city-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void accept() {
        while (true) {
            try {
                final Socket client = socket.accept();
                Thread worker = new Thread(() -> serve(client), "city-server-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] requestLine = in.readLine().split(" ");
            skipHeaders(in);
            if (requestLine[0].equals("CONNECT")) {
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = requestLine[1].split(":")[0];
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true);
                secure.setUseClientMode(false);
                BufferedReader sin = new BufferedReader(new InputStreamReader(secure.getInputStream(), StandardCharsets.ISO_8859_1));
                String[] inner = sin.readLine().split(" ");
                skipHeaders(sin);
                respond(secure.getOutputStream(), "https://" + host + inner[1]);
                secure.close();
            } else {
                respond(s.getOutputStream(), requestLine[1]);
            }
        } catch (Exception e) {
            // The client went away; nothing to answer.
        }
    }

    private static void skipHeaders(BufferedReader in) throws IOException {
        String header;
        do {
            header = in.readLine();
        } while (header != null && !header.isEmpty());
    }

    private static void respond(OutputStream out, String url) throws IOException {
        int status = 200;
        String body;
        try {
            body = up ? new Gson().toJson(answer(url)) : null;
            if (body == null) {
                status = up ? 404 : 503;
                body = "{}";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    // ---------------------------------------------------------------- the requests

    /** The answer to one GET of the given absolute URL, or null for an unknown address. */
    static Object answer(String url) {
        URI uri = URI.create(url);
        Map<String, String> q = query(uri.getRawQuery());
        String path = uri.getPath();
        if (uri.getHost().equals("maps.googleapis.com")) {
            // Only origin and destination are read; Google's Directions API requires a key and
            // honours parameters such as mode, while this stub ignores every other parameter and
            // always answers with a walking route.
            return path.equals("/maps/api/directions/json") ? directions(q.get("origin"), q.get("destination")) : null;
        }
        if (!url.startsWith(CITY_URL + "/")) {
            return null;
        }
        String[] p = path.substring("/jersey/".length()).split("/");
        switch (p[0]) {
            case "citydata":
                return cityData();
            case "experiencias":
                return experiences();
            case "estadoparadas":
                return notices();
            case "posicionvehiculos":
                return vehiclePositions();
            case "puntosventa":
                return salesPoints(num(q.get("lat")), num(q.get("lon")), num(q.get("dist")));
            case "rutaspie":
                return timetables(null, q.get("lang"));
            case "paradas":
                return p.length == 2 ? allStopsNextVehicles() : stopVehicles(p[1]);
            case "lineas":
                if (p.length == 1) return linesNear(num(q.get("lat")), num(q.get("lon")), num(q.get("dist")));
                if (p[1].equals("detalleposicion")) return lineStops(p[2], q.get("lat"), q.get("lon"));
                if (p.length == 2) return variants(p[1]);
                if (p[2].equals("horarios")) return timetables(line(p[1]), q.get("lang"));
                if (p[2].equals("variantes")) return trace(line(p[1]));
                return null;
            default:
                return null;
        }
    }

    static Map<String, Object> cityData() {
        List<Object> lines = new ArrayList<>();
        for (Line l : LINES) {
            lines.add(map("id", l.id, "col", l.color, "nom", l.name, "com", "L" + l.id, "trz", "1", "img", "parada"));
        }
        List<Object> stops = new ArrayList<>();
        for (Stop s : STOPS) {
            List<Object> pc = new ArrayList<>();
            for (Line l : LINES) {
                int position = stopsOf(l).indexOf(s) + 1;
                if (position > 0) pc.add(Arrays.asList(l.id, String.valueOf(position), "L" + l.id));
            }
            stops.add(map("id", String.valueOf(s.id), "lat", str(s.lat), "lon", str(s.lon), "img", "parada",
                    "txt", texts(s.en, s.es), "pc", pc));
        }
        return map("v", "20261213", "id", "dub", "nom", texts("Dubai", "Dubái"), "url_base", BASE,
                "coord", map("base_lat", "12", "lim_N", "25.28", "lim_S", "25.07", "lim_E", "55.33", "lim_W", "55.13",
                        "cnt_lat", "25.2048", "cnt_lon", "55.2708", "padding", "40", "lat_nodo_ori", "32", "lon_nodo_ori", "32"),
                "lineas", lines, "prdas", stops,
                "pintr", Arrays.asList(map("id", "p1", "lat", "25.1972", "lon", "55.2744", "img", "punto_venta",
                        "txt", texts2("Burj Khalifa", "Tallest tower", "Burj Khalifa", "La torre más alta"))),
                "promo", Arrays.asList(map("id", "pr1", "lat", "25.2631", "lon", "55.2972", "img", "favorito_si",
                        "txt", texts2("Gold Souk tour", "Guided walk", "Visita al Zoco del Oro", "Paseo guiado"))),
                "img", Arrays.asList(map("id", "exp_banner", "d", banner())),
                "twi", "dubaibuses", "rutas_pie", "1",
                "urlticket2", Arrays.asList(map("l", "en", "t", Arrays.asList("https://tickets.cityserver.example/en")),
                        map("l", "es", "t", Arrays.asList("https://tickets.cityserver.example/es"))));
    }

    /** The experiences: each day ("expd") of the packages ("paq") that ExperienciaCache reads. */
    static Object experiences() {
        return map("expd", Arrays.asList(
                day("11", "25.2631", "55.2972", "1", "0", "Gold Souk walk", "A morning among the gold shops", "Paseo por el Zoco del Oro", "Una mañana entre joyerías"),
                day("12", "25.2640", "55.2890", "1", "1", "Spice Souk", "Saffron, cardamom and tea", "Zoco de las especias", "Azafrán, cardamomo y té"),
                day("13", "", "", "1", "1", "Abra crossing", "Cross the creek by boat", "Cruce en abra", "Cruza el Creek en barca"),
                day("21", "25.1972", "55.2744", "1", "0", "Burj Khalifa", "The view from the top", "Burj Khalifa", "La vista desde arriba"),
                day("22", "25.0800", "55.1400", "0", "1", "Marina cruise", "An evening on the water", "Crucero por la Marina", "Una tarde en el agua")),
                "paq", Arrays.asList(
                        map("id", "1", "tit", texts("Old Dubai", "El Dubái antiguo"), "pa", "45.00", "pn", "22.50", "expd", Arrays.asList("11", "12", "13")),
                        map("id", "2", "tit", texts("Modern Dubai", "El Dubái moderno"), "pa", "120.00", "pn", "60.00", "expd", Arrays.asList("21", "22"))));
    }

    private static Object day(String id, String lat, String lon, String pop, String type, String en, String en2, String es, String es2) {
        return map("id", id, "lat", lat, "lon", lon, "pop", pop, "tipo", type, "img", "exp_banner", "d", texts2(en, en2, es, es2));
    }

    /** A small banner picture, as the base64 PNG the city data carries its images in. */
    static String banner() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 24, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 24; y++) image.setRGB(x, y, 0xC8102E);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return java.util.Base64.getEncoder().encodeToString(png.toByteArray());
    }

    static Object trace(Line l) {
        if (l == null) return map();
        List<Object> points = new ArrayList<>();
        for (double[] pt : closed(l)) points.add(map("Lat", str(pt[0]), "Lon", str(pt[1])));
        return map("Respuesta", map("Trazado", map("pos", points.size(), "Ruta", map("Punto", points))));
    }

    static Object allStopsNextVehicles() {
        List<Object> stops = new ArrayList<>();
        for (Stop s : STOPS) {
            List<Object> vehicles = new ArrayList<>();
            for (Line l : LINES) {
                double best = Double.MAX_VALUE;
                int bestVehicle = 0;
                for (int v = 0; v < l.vehicles && positionOnLine(l, s) > 0 && inService(l); v++) {
                    double seconds = secondsToStop(l, v, s);
                    if (seconds < best) {
                        best = seconds;
                        bestVehicle = vehicleId(l, v);
                    }
                }
                if (bestVehicle != 0) vehicles.add(map("Tiempo", mmss(best), "Concesion", Integer.parseInt(l.id), "IdVehiculo", bestVehicle));
            }
            stops.add(map("Numero", s.id, "Id_estado", s.inService ? 1 : 0, "Estado", s.inService ? "" : "Closed for works",
                    "ParadaCercana", 0, "Bus", 0, "Vehiculo", s.inService ? vehicles : new ArrayList<>()));
        }
        return map("Respuesta", map("Parada", stops));
    }

    static Object stopVehicles(String stopId) {
        List<Map<String, Object>> vehicles = new ArrayList<>();
        Stop s = stop(stopId);
        if (s != null && s.inService) {
            for (Line l : LINES) {
                for (int v = 0; v < l.vehicles && positionOnLine(l, s) > 0 && inService(l); v++) {
                    double seconds = secondsToStop(l, v, s);
                    vehicles.add(map("Comercial", l.id, "NombreLinea", l.name, "Tiempo", mmss(seconds), "Sync", 1,
                            "TSync", String.valueOf(now() / 1000), "IdVehiculo", vehicleId(l, v), "Concesion", Integer.parseInt(l.id),
                            "_s", seconds));
                }
            }
        }
        vehicles.sort((a, b) -> Double.compare((Double) a.get("_s"), (Double) b.get("_s")));
        for (Map<String, Object> v : vehicles) v.remove("_s");
        return map("Respuesta", map("Vehiculo", vehicles));
    }

    static Object linesNear(double lat, double lon, double dist) {
        List<Object> lines = new ArrayList<>();
        for (Line l : LINES) {
            for (Stop s : STOPS) {
                if (positionOnLine(l, s) > 0 && metres(lat, lon, s.lat, s.lon) <= dist) {
                    lines.add(map("Color", l.color, "Comercial", l.id, "NombreLinea", l.name, "NumeroLinea", l.id));
                    break;
                }
            }
        }
        return map("Lineas", lines);
    }

    static Object variants(String lineId) {
        Line l = line(lineId);
        List<Object> variants = new ArrayList<>();
        if (l != null) {
            List<Stop> stops = stopsOf(l);
            variants.add(map("Codigo", 1, "Linea", Integer.parseInt(l.id), "NombreVariante", "To " + stops.get(stops.size() - 1).en));
            variants.add(map("Codigo", 2, "Linea", Integer.parseInt(l.id), "NombreVariante", "To " + stops.get(0).en));
        }
        return map("Respuesta", map("Comercial", l == null ? "" : "L" + l.id, "Variantes", map("Variante", variants)));
    }

    /** A line's stops; the line may be given with its variant, as "1-2". */
    static Object lineStops(String lineId, String lat, String lon) {
        Line l = line(lineId.split("-")[0]);
        List<Object> stops = new ArrayList<>();
        if (l != null) {
            Stop nearest = null;
            if (lat != null && lon != null) {
                for (Stop s : stopsOf(l)) {
                    if (nearest == null || metres(num(lat), num(lon), s.lat, s.lon) < metres(num(lat), num(lon), nearest.lat, nearest.lon)) nearest = s;
                }
            }
            for (Stop s : stopsOf(l)) {
                stops.add(map("Parada", String.valueOf(s.id), "PComercial", "L" + l.id, "Nombre", s.en, "Color", l.color,
                        "Activo", s == nearest ? "1" : "0"));
            }
        }
        return map("Paradas", stops);
    }

    /** A line's departures from its first stop, or the walking routes' when line is null. */
    static Object timetables(Line l, String lang) {
        boolean es = "es".equals(lang);
        List<Object> result = new ArrayList<>();
        if (l != null) {
            result.add(timetable(l.id, l.id, es ? stopsOf(l).get(0).es : stopsOf(l).get(0).en, l.firstDeparture, l.everyMinutes, es));
        } else {
            result.add(timetable("P1", "P", es ? "Zoco del Oro" : "Gold Souk", "09:00", 90, es));
            result.add(timetable("P2", "P", "Al Fahidi", "10:00", 120, es));
        }
        return map("Horarios", result);
    }

    private static Object timetable(String id, String lineId, String node, String first, int every, boolean es) {
        List<String> weekdays = new ArrayList<>();
        List<String> weekend = new ArrayList<>();
        int start = Integer.parseInt(first.substring(0, 2)) * 60 + Integer.parseInt(first.substring(3));
        for (int m = start; m < 23 * 60; m += every) {
            weekdays.add(String.format("%02d:%02d", m / 60, m % 60));
            if ((m - start) % (every * 2) == 0) weekend.add(String.format("%02d:%02d", m / 60, m % 60));
        }
        return map("ID", id, "Linea_ID", lineId, "Nodo", node, "Tipologias", Arrays.asList(
                map("Tipologia", es ? "Laborables" : "Weekdays", "Hora", weekdays),
                map("Tipologia", es ? "Fines de semana" : "Weekends", "Hora", weekend)));
    }

    static Object salesPoints(double lat, double lon, double dist) {
        List<Object> points = new ArrayList<>();
        for (Object[] p : SALES_POINTS) {
            if (metres(lat, lon, (Double) p[2], (Double) p[3]) <= dist) {
                points.add(map("Nombre", p[0], "Direccion", p[1], "Lat", str((Double) p[2]), "Lon", str((Double) p[3])));
            }
        }
        return map("Puntos", points);
    }

    static Object vehiclePositions() {
        List<Object> vehicles = new ArrayList<>();
        for (Line l : LINES) {
            for (int v = 0; v < l.vehicles && inService(l); v++) {
                double along = along(l, v, now());
                double[] here = pointAt(l, along);
                double[] before = pointAt(l, along - BUS_SPEED * 30);
                double[] ahead = pointAt(l, along + 1);
                vehicles.add(map("Vehiculo", String.valueOf(vehicleId(l, v)), "Concesion", l.id, "Variante", "1",
                        "Latitud", str(here[0]), "Longitud", str(here[1]), "RLatitud", str(before[0]), "RLongitud", str(before[1]),
                        "angulo", str(Math.round(bearing(here[0], here[1], ahead[0], ahead[1])))));
            }
        }
        return map("Vehiculos", vehicles);
    }

    static Object notices() {
        List<Object> notices = new ArrayList<>();
        for (Stop s : STOPS) {
            if (!s.inService) {
                notices.add(map("idNotificacion", s.id, "idEstado", "0", "color", "#C62828",
                        "txt", texts("Stop " + s.en + " is closed for works", "La parada " + s.es + " está cerrada por obras")));
            }
        }
        notices.add(map("idNotificacion", 1, "idEstado", "1", "color", null,
                "txt", texts("Line 3 runs every " + line("3").everyMinutes + " minutes", "La línea 3 pasa cada " + line("3").everyMinutes + " minutos")));
        return map("Notificaciones", notices);
    }

    /** A walking route in two straight steps: first along the meridian, then along the parallel. */
    static Object directions(String origin, String destination) {
        double[] a = latLon(origin);
        // latLon accepts only "lat,lon" text; Google's Directions API also takes addresses and
        // place IDs, but here any other text throws and respond answers HTTP 400 with an empty
        // JSON object.
        double[] b = latLon(destination);
        double[] corner = {b[0], a[1]};
        double first = metres(a[0], a[1], corner[0], corner[1]);
        double second = metres(corner[0], corner[1], b[0], b[1]);
        // There is never more than one route, and never a status other than OK, whereas Google's
        // Directions API can answer ZERO_RESULTS or NOT_FOUND.
        List<Object> steps = Arrays.asList(step(a, corner, first, b[0] >= a[0] ? "north" : "south"),
                step(corner, b, second, b[1] >= a[1] ? "east" : "west"));
        // The leg carries only distance and duration text and the steps; Google's legs also give
        // numeric value fields, start and end locations and addresses, none of which exist here.
        Map<String, Object> leg = map("distance", map("text", distanceText(first + second)),
                "duration", map("text", durationText(first + second)), "steps", steps);
        // Each route has only bounds and legs; Google's routes also carry fields such as
        // overview_polyline and summary.
        return map("routes", Arrays.asList(map("bounds", map(
                "northeast", map("lat", Math.max(a[0], b[0]), "lng", Math.max(a[1], b[1])),
                "southwest", map("lat", Math.min(a[0], b[0]), "lng", Math.min(a[1], b[1]))), "legs", Arrays.asList(leg))),
                "status", "OK");
    }

    private static Object step(double[] from, double[] to, double metres, String heading) {
        // Steps give start_location but no end_location, which Google's steps include, and their
        // polyline is just the straight segment from one point to the other.
        return map("travel_mode", "WALKING", "html_instructions", "Walk <b>" + heading + "</b>",
                "distance", map("text", distanceText(metres)), "duration", map("text", durationText(metres)),
                "start_location", map("lat", from[0], "lng", from[1]),
                "polyline", map("points", encodePolyline(from, to)));
    }

    // ---------------------------------------------------------------- geometry and the clock

    static long now() {
        return clock != null ? clock : System.currentTimeMillis();
    }

    static double[][] closed(Line l) {
        double[][] loop = Arrays.copyOf(l.route, l.route.length + 1);
        loop[l.route.length] = l.route[0];
        return loop;
    }

    static double length(Line l) {
        double total = 0;
        double[][] loop = closed(l);
        for (int i = 1; i < loop.length; i++) total += metres(loop[i - 1][0], loop[i - 1][1], loop[i][0], loop[i][1]);
        return total;
    }

    /** The distance along the loop of route point index i. */
    static double distanceTo(Line l, int index) {
        double total = 0;
        for (int i = 1; i <= index; i++) total += metres(l.route[i - 1][0], l.route[i - 1][1], l.route[i][0], l.route[i][1]);
        return total;
    }

    static double[] pointAt(Line l, double along) {
        double total = length(l);
        along = ((along % total) + total) % total;
        double[][] loop = closed(l);
        for (int i = 1; i < loop.length; i++) {
            double seg = metres(loop[i - 1][0], loop[i - 1][1], loop[i][0], loop[i][1]);
            if (along <= seg) {
                double f = seg == 0 ? 0 : along / seg;
                return new double[]{loop[i - 1][0] + (loop[i][0] - loop[i - 1][0]) * f, loop[i - 1][1] + (loop[i][1] - loop[i - 1][1]) * f};
            }
            along -= seg;
        }
        return loop[0];
    }

    /** Where vehicle v of line l is along its loop at the given time: evenly spaced, moving at BUS_SPEED. */
    static double along(Line l, int v, long millis) {
        double total = length(l);
        return (millis / 1000.0 * BUS_SPEED + total * v / l.vehicles) % total;
    }

    /** Vehicles run from the line's first departure until 23:00, Dubai time. */
    static boolean inService(Line l) {
        java.time.LocalTime time = java.time.Instant.ofEpochMilli(now()).atZone(java.time.ZoneId.of("Asia/Dubai")).toLocalTime();
        return !time.isBefore(java.time.LocalTime.parse(l.firstDeparture)) && time.isBefore(java.time.LocalTime.of(23, 0));
    }

    static double secondsToStop(Line l, int v, Stop s) {
        double total = length(l);
        double stopAt = distanceTo(l, positionOnLine(l, s) - 1);
        double ahead = ((stopAt - along(l, v, now())) % total + total) % total;
        return ahead / BUS_SPEED;
    }

    /** The stop's 1-based index among the line's route points, or 0 when the line does not pass it. */
    static int positionOnLine(Line l, Stop s) {
        for (int i = 0; i < l.route.length; i++) {
            if (l.route[i][0] == s.lat && l.route[i][1] == s.lon) return i + 1;
        }
        return 0;
    }

    static List<Stop> stopsOf(Line l) {
        List<Stop> stops = new ArrayList<>();
        for (double[] pt : l.route) {
            for (Stop s : STOPS) if (s.lat == pt[0] && s.lon == pt[1]) stops.add(s);
        }
        return stops;
    }

    static int vehicleId(Line l, int v) {
        return Integer.parseInt(l.id) * 100 + v + 1;
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double y = Math.sin(Math.toRadians(lon2 - lon1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lon2 - lon1));
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** Google's encoded polyline format for the given points. */
    static String encodePolyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lon = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lon - lastLon, out);
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    // ---------------------------------------------------------------- small helpers

    static String mmss(double seconds) {
        long s = Math.round(seconds);
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    static String distanceText(double metres) {
        return metres < 1000 ? Math.round(metres) + " m" : String.format(java.util.Locale.US, "%.1f km", metres / 1000);
    }

    static String durationText(double metres) {
        // The unit is always "mins", even for one minute, while Google's Directions API writes "1
        // min".
        return Math.max(1, Math.round(metres / WALK_SPEED / 60)) + " mins";
    }

    static Line line(String id) {
        for (Line l : LINES) if (l.id.equals(id)) return l;
        return null;
    }

    static Stop stop(String id) {
        for (Stop s : STOPS) if (String.valueOf(s.id).equals(id)) return s;
        return null;
    }

    static double[] latLon(String text) {
        String[] parts = text.split(",");
        return new double[]{num(parts[0]), num(parts[1])};
    }

    static double num(String text) {
        return Double.parseDouble(text.trim());
    }

    static String str(double value) {
        return String.valueOf(value);
    }

    static List<Object> texts(String en, String es) {
        return Arrays.asList(map("l", "en", "t", Arrays.asList(en)), map("l", "es", "t", Arrays.asList(es)));
    }

    static List<Object> texts2(String en, String en2, String es, String es2) {
        return Arrays.asList(map("l", "en", "t", Arrays.asList(en, en2)), map("l", "es", "t", Arrays.asList(es, es2)));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return q;
    }
}
