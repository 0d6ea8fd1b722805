// Stand-in for the app's backend REST API (and Google's Directions API): a small HTTP server on
// 127.0.0.1 with in-memory state. The API lives under /1.0, Directions under /maps/api.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import backend.BackendStore.Failure;

/**
 * Starts alone with {@code java -Dbackend.port=8080 backend.BackendServer}, or in-process with
 * {@link #start(int)}. The app's API root is {@link #root()}, its Directions base
 * {@link #directionsBase()}.
 */
public final class BackendServer {

    /** Directions: straight-line distance times this factor is the road distance. */
    private static final double ROAD_FACTOR = 1.3;
    /** Directions: average driving speed over the road distance. */
    private static final double DRIVING_SPEED_KMH = 50;
    private static final int MAX_IMAGE_SIZE = 2048;

    private interface Action {
        Object run(Request request, Matcher path) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Action action;

        Route(String method, String regex, Action action) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.action = action;
        }
    }

    /** A reply that is no JSON object, such as an image. */
    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final String contentType;
        final byte[] body;
        private Map<String, String> form;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            // getPath() decodes, so ids joined as 1%2C2%2C3 arrive as 1,2,3.
            path = exchange.getRequestURI().getPath();
            query = decodePairs(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            contentType = type == null ? "" : type;
            body = exchange.getRequestBody().readAllBytes();
        }

        /** A query parameter, else a field of a form body. */
        String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            if (form == null) {
                form = contentType.startsWith("application/x-www-form-urlencoded")
                        ? decodePairs(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
            }
            return form.get(name);
        }

        String requiredParam(String name) {
            String value = param(name);
            if (value == null || value.isEmpty()) {
                throw new Failure(400, "Parameter " + name + " is required");
            }
            return value;
        }

        JsonObject json() {
            JsonElement json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (!json.isJsonObject()) {
                throw new Failure(400, "The body must be a JSON object");
            }
            return json.getAsJsonObject();
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final BackendStore store;
    private final List<Route> routes = new ArrayList<>();
    private final Gson gson = new Gson();
    private volatile boolean logRequests;

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.getInteger("backend.port", 8080));
        server.logRequests = true;
        System.out.println("Backend stand-in listening on " + server.root()
                + " (Directions base " + server.directionsBase() + ")");
    }

    /** Starts on 127.0.0.1 at the port, or at a free port when it is 0. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        store = new BackendStore(new SeedData(), root());
        addRoutes();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The app's API root, e.g. http://127.0.0.1:8080/1.0 */
    public String root() {
        return "http://127.0.0.1:" + port() + "/1.0";
    }

    /** The app's Directions base, e.g. http://127.0.0.1:8080/maps/api */
    public String directionsBase() {
        return "http://127.0.0.1:" + port() + "/maps/api";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Back to the seeded state. */
    public void reset() {
        synchronized (store) {
            store.reset();
        }
    }

    /** Chats have no server here, so a test sets the unread chat count of a user itself. */
    public void setUnreadChats(long userId, int count) {
        synchronized (store) {
            store.setUnreadChats(userId, count);
        }
    }

    /** Runs the action while the server answers no request: those it makes are answered after it. */
    public void hold(Runnable action) {
        synchronized (store) {
            action.run();
        }
    }

    /** Push ids are only kept here, so a test reads those of a user itself. */
    public Set<String> pushIds(long userId) {
        synchronized (store) {
            return new LinkedHashSet<>(store.user(userId).pushIds);
        }
    }

    private void addRoutes() {
        String api = "/1.0";
        // Accounts
        on("POST", api + "/users\\.json", (r, p) -> store.register(r.json()));
        on("GET", api + "/users\\.json", (r, p) -> store.findUsers(r.param("emailaddress")));
        on("GET", api + "/users/(\\d+)\\.json", (r, p) -> store.getUser(id(p, 1)));
        on("PUT", api + "/users/(\\d+)\\.json", (r, p) -> store.updateUser(id(p, 1), r.json()));
        on("POST", api + "/auth_session\\.json", (r, p) -> store.login(r.json()));
        // Interactions
        on("POST", api + "/interactions\\.json", (r, p) -> store.addInteraction(r.json()));
        on("GET", api + "/interactions\\.json", (r, p) -> store.listInteractions(
                BackendStore.parseLong(r.requiredParam("user_id"), "user_id"), r.param("object_type"), r.param("interaction")));
        on("DELETE", api + "/interactions/(\\d+)\\.json", (r, p) -> store.deleteInteraction(
                id(p, 1), BackendStore.parseLong(r.requiredParam("user_id"), "user_id")));
        // Regions
        on("GET", api + "/chargingpoints/regions/0", (r, p) -> store.globalRegions());
        on("GET", api + "/chargingpoints/groups/(\\d+)", (r, p) -> store.corporateRegions(id(p, 1)));
        on("GET", api + "/chargingpoints/regions/show/([^/]+)", (r, p) -> store.regionsById(p.group(1)));
        on("GET", api + "/chargingpoints/regions/distance/(\\d+)", (r, p) -> store.nearestRegions(id(p, 1),
                number(r.requiredParam("latitude"), "latitude"), number(r.requiredParam("longitude"), "longitude")));
        // Availability and queues
        on("GET", api + "/charging_regions/([^/]+)/availability", (r, p) -> store.availability(p.group(1)));
        on("GET", api + "/charging_region/(\\d+)/queue", (r, p) -> store.regionQueue(id(p, 1)));
        on("POST", api + "/users/user/(\\d+)/charging_region/(\\d+)/queue", (r, p) -> store.joinQueue(id(p, 1), id(p, 2), r.param("duration")));
        on("DELETE", api + "/users/user/(\\d+)/charging_region/(\\d+)/queue", (r, p) -> store.leaveQueue(id(p, 1), id(p, 2)));
        // Favourite regions
        on("GET", api + "/users/user/(\\d+)/favorite_charging_region/combined", (r, p) -> store.combinedFavorites(id(p, 1)));
        on("PUT", api + "/users/user/(\\d+)/favorite_charging_region/(\\d+)", (r, p) -> store.addFavoriteRegion(id(p, 1), id(p, 2)));
        on("GET", api + "/users/user/(\\d+)/favorite_charging_region/(\\d+)", (r, p) -> store.isFavoriteRegion(id(p, 1), id(p, 2)));
        on("DELETE", api + "/users/user/(\\d+)/favorite_charging_region/(\\d+)", (r, p) -> store.removeFavoriteRegion(id(p, 1), id(p, 2)));
        // Unread counts, tracking, smart charging
        on("GET", api + "/updates/userupdates/(\\d+)", (r, p) -> store.unread(id(p, 1)));
        on("POST", api + "/track/update", (r, p) -> store.trackUpdate(BackendStore.parseLong(r.requiredParam("user_id"), "user_id"),
                number(r.requiredParam("latitude"), "latitude"), number(r.requiredParam("longitude"), "longitude"), r.param("states")));
        on("GET", api + "/enervalis/userinfo/latest/(\\d+)", (r, p) -> store.latestSmartUserInfo(id(p, 1)));
        on("PUT", api + "/enervalis/userinfo/(\\d+)", (r, p) -> store.answerSmartUserInfo(id(p, 1), r.json()));
        on("DELETE", api + "/enervalis/userinfo/(\\d+)", (r, p) -> store.declineSmartUserInfo(id(p, 1)));
        // Car data
        on("GET", api + "/cardata/list", (r, p) -> store.carList());
        on("GET", api + "/cardata/licence/([^/]+)", (r, p) -> store.carByPlate(p.group(1)));
        // Images
        on("POST", api + "/image", (r, p) -> upload(r));
        on("GET", api + "/image/resize/(\\d+)/user_\\d+_(\\d+)x(\\d+)", (r, p) -> resizedAvatar(r, id(p, 1), p));
        on("GET", api + "/image/([^/]+)", (r, p) -> {
            BackendStore.Image image = store.image(p.group(1));
            return new Reply(200, image.contentType, image.bytes);
        });
        // Google Directions
        on("GET", "/maps/api/directions/json", (r, p) -> directions(r));
    }

    private void on(String method, String regex, Action action) {
        routes.add(new Route(method, regex, action));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(new Request(exchange));
        } catch (Failure failure) {
            reply = error(failure.status, failure.getMessage());
        } catch (JsonParseException | IllegalStateException | ClassCastException | NumberFormatException
                | UnsupportedOperationException e) {
            reply = error(400, "Malformed request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, e.toString());
        }
        if (logRequests) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Request request) throws IOException {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(request.path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(request.method)) {
                Object result;
                synchronized (store) {
                    store.expire();
                    result = route.action.run(request, matcher);
                }
                return result instanceof Reply ? (Reply) result
                        : new Reply(200, "application/json; charset=utf-8", gson.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8));
            }
        }
        throw new Failure(pathKnown ? 405 : 404, request.method + " " + request.path + " is not served");
    }

    private Reply error(int status, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------------------------- images

    /** POST /image?user_id=: the multipart part "image" is kept when it is an image. */
    private JsonObject upload(Request request) throws IOException {
        long userId = BackendStore.parseLong(request.requiredParam("user_id"), "user_id");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(request.contentType);
        if (!request.contentType.startsWith("multipart/") || !boundary.find()) {
            throw new Failure(400, "Send the image as multipart/form-data");
        }
        // ISO-8859-1 maps each byte to one char and back, so the image bytes survive the split.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !Pattern.compile("(?i)content-disposition:[^\r\n]*\\bname=\"image\"").matcher(part.substring(0, headerEnd)).find()) {
                continue;
            }
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\r\n;]+)").matcher(part.substring(0, headerEnd));
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
                throw new Failure(415, "The part \"image\" holds no image that can be read");
            }
            return store.storeImage(userId, type.find() ? type.group(1).trim() : "image/jpeg", bytes);
        }
        throw new Failure(400, "The multipart part \"image\" is missing");
    }

    /** The user's avatar scaled and centre-cropped to the size asked (fit=W,H or the name's WxH), as JPEG. */
    private Reply resizedAvatar(Request request, long userId, Matcher path) throws IOException {
        int width = (int) id(path, 2);
        int height = (int) id(path, 3);
        String fit = request.param("fit");
        if (fit != null && fit.matches("\\d+,\\d+")) {
            width = Integer.parseInt(fit.split(",")[0]);
            height = Integer.parseInt(fit.split(",")[1]);
        }
        if (width < 1 || height < 1 || width > MAX_IMAGE_SIZE || height > MAX_IMAGE_SIZE) {
            throw new Failure(400, "The size must lie between 1 and " + MAX_IMAGE_SIZE);
        }
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(store.avatar(userId).bytes));
        double scale = Math.max((double) width / source.getWidth(), (double) height / source.getHeight());
        int scaledWidth = (int) Math.ceil(source.getWidth() * scale);
        int scaledHeight = (int) Math.ceil(source.getHeight() * scale);
        BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = target.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        graphics.drawImage(source, (width - scaledWidth) / 2, (height - scaledHeight) / 2, scaledWidth, scaledHeight, null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(target, "jpg", out);
        return new Reply(200, "image/jpeg", out.toByteArray());
    }

    // ------------------------------------------------------------------------------ directions

    /**
     * One route along the straight line from origin to destination, cut into steps of about a
     * kilometre; its duration is the road distance (straight line times 1.3) at 50 km/h.
     */
    private static JsonObject directions(Request request) {
        // Unlike Google's Directions API, which follows roads and checks that the key is valid,
        // this stub accepts any non-empty key. It returns one straight-line route: the distance is
        // the straight-line distance times 1.3, and the duration assumes 50 km/h. For example, 10
        // km in a straight line gives 13000 m and round(13 / 50 × 3600) = 936 s, shown as 16 mins.
        JsonObject json = new JsonObject();
        JsonArray routes = new JsonArray();
        json.add("routes", routes);
        String key = request.param("key");
        if (key == null || key.isEmpty()) {
            json.addProperty("status", "REQUEST_DENIED");
            json.addProperty("error_message", "You must use an API key to authenticate each request.");
            return json;
        }
        // Google also geocodes addresses given as origin or destination. This stub accepts only
        // latitude,longitude pairs and answers anything else with INVALID_REQUEST.
        double[] origin = latLng(request.param("origin"));
        double[] destination = latLng(request.param("destination"));
        if (origin == null || destination == null) {
            json.addProperty("status", "INVALID_REQUEST");
            json.addProperty("error_message", "origin and destination must be given as latitude,longitude");
            return json;
        }
        double km = BackendStore.distanceKm(origin[0], origin[1], destination[0], destination[1]);
        long metres = Math.round(km * ROAD_FACTOR * 1000);
        int seconds = (int) Math.round(km * ROAD_FACTOR / DRIVING_SPEED_KMH * 3600);
        // The polyline is a straight line cut into ceil(km) pieces, at least 1 and at most 100, so
        // it has 2 to 101 points. For example, 2.3 km gives 3 pieces and 4 points.
        int steps = Math.max(1, Math.min(100, (int) Math.ceil(km)));
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            double f = (double) i / steps;
            points.add(new double[]{origin[0] + (destination[0] - origin[0]) * f, origin[1] + (destination[1] - origin[1]) * f});
        }
        JsonObject distance = new JsonObject();
        distance.addProperty("text", String.format(java.util.Locale.ROOT, "%.1f km", metres / 1000.0));
        distance.addProperty("value", metres);
        JsonObject duration = new JsonObject();
        duration.addProperty("text", Math.max(1, Math.round(seconds / 60.0)) + " mins");
        duration.addProperty("value", seconds);
        // Google's legs also carry a steps array and start and end addresses. This stub's leg has
        // none of them.
        JsonObject leg = new JsonObject();
        leg.add("distance", distance);
        leg.add("duration", duration);
        leg.add("start_location", location(origin));
        leg.add("end_location", location(destination));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", PolylineEncoder.encode(points));
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", polyline);
        routes.add(route);
        json.addProperty("status", "OK");
        return json;
    }

    private static double[] latLng(String value) {
        if (value == null || !value.matches("\\s*-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?\\s*")) {
            return null;
        }
        String[] parts = value.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static JsonObject location(double[] latLng) {
        JsonObject json = new JsonObject();
        json.addProperty("lat", latLng[0]);
        json.addProperty("lng", latLng[1]);
        return json;
    }

    // ---------------------------------------------------------------------------------- helpers

    private static long id(Matcher path, int group) {
        return BackendStore.parseLong(path.group(group), "id");
    }

    private static double number(String value, String name) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new Failure(400, name + " must be a number, not " + value);
        }
    }

    private static Map<String, String> decodePairs(String raw) {
        Map<String, String> pairs = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return pairs;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                pairs.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return pairs;
    }
}
