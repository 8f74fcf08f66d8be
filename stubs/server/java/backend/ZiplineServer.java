/*
 * A stand-in for the app's backend (form-encoded POSTs to /ziplineservicelayer/v2/<path>) and for
 * the geonames service (GET /countryInfoJSON, GET /childrenJSON), for tests and local runs.
 * It keeps everything in memory, one store per server instance; its fixed data (promo codes,
 * the notification feed, countries and their first-level regions) comes from the JSON files in
 * resources/backend/ on the class path. It is not the real backend.
 *
 * Start it in-process with ZiplineServer.start(port) (0 = a free port; bound on 127.0.0.1 only),
 * or on its own with main (port from args[0], default 8080). Point the app's settings
 * zipline.server and geonames.server at "http://127.0.0.1:<port>".
 *
 * Every backend reply is HTTP 200 with {"errorCode","errorDescription","responseBody"}.
 * Codes shared by all endpoints: -100001 a parameter is missing or invalid, -100002 unknown user
 * (or not the zipline's owner), -100003 unknown path, -100005 internal error.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ZiplineServer {
    private static final String BACKEND = "/ziplineservicelayer/v2/";
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final double NEARBY_METRES = 10.0;

    private static final class User {
        String id, email, name, passwordHash, fcmToken = "";
        boolean verified;
        int points, hackathonLevel;
        final Set<String> socialKeys = new HashSet<>();            // "channeltype|token"
        final Set<String> claimedPromos = new HashSet<>();
        final Map<Long, String> favourites = new LinkedHashMap<>(); // zipline id -> title ("" = none)
        final LinkedHashSet<Long> history = new LinkedHashSet<>();  // zipline ids, oldest first
        final List<String> reservedCodes = new ArrayList<>();
    }

    private static final class Zipline {
        long id;
        String code, ownerId, name, lat, lng, address, city, state, country, floor, apart;
    }

    private record Promo(String code, int points, long expiresAt) {}

    private final HttpServer http;
    private final ExecutorService pool;
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Long, Zipline> ziplines = new LinkedHashMap<>();
    private final Map<String, Promo> promos = new HashMap<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final JsonArray countries;
    private long nextUserId = 1, nextZiplineId = 1;

    private ZiplineServer(int port) throws IOException {
        for (JsonElement e : resource("promocodes.json").getAsJsonArray("promoCodes")) {
            JsonObject p = e.getAsJsonObject();
            String code = p.get("code").getAsString().toUpperCase(Locale.ROOT);
            promos.put(code, new Promo(code, p.get("points").getAsInt(),
                    Instant.parse(p.get("expires").getAsString()).toEpochMilli()));
        }
        for (JsonElement e : resource("notifications.json").getAsJsonArray("notifications")) {
            notifications.add(e.getAsJsonObject());
        }
        notifications.sort((a, b) -> Long.compare(b.get("notificationtime").getAsLong(),
                a.get("notificationtime").getAsLong()));
        countries = resource("countries.json").getAsJsonArray("countries");

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "zipline-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ZiplineServer start(int port) {
        try {
            return new ZiplineServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ZiplineServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in backend and geonames service on http://127.0.0.1:" + server.port());
    }

    // ---- transport: every request ends in one reply, JSON unless it is a notification image ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=UTF-8";
        try {
            Map<String, String> p = params(ex);
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                body = image(path);
                type = "image/png";
            } else {
                synchronized (this) {
                    body = route(path, p).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            body = reply("-100005", "internal error: " + e, new JsonObject()).toString()
                    .getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string and form body together; empty values count as absent. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq <= 0) continue;
            String value = URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8).trim();
            if (!value.isEmpty()) p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), value);
        }
        return p;
    }

    private JsonObject route(String path, Map<String, String> p) {
        // Any username parameter is ignored, so a call without one still gets data here; geonames
        // itself answers a call that lacks a username with a status error instead of data.
        if (path.equals("/countryInfoJSON")) return countryInfo();
        if (path.equals("/childrenJSON")) return children(p.get("geonameId"));
        if (!path.startsWith(BACKEND)) return reply("-100003", "unknown path " + path, new JsonObject());
        return switch (path.substring(BACKEND.length())) {
            case "registerUser" -> register(p);
            case "verifyUser" -> verify(p);
            case "loginUser" -> login(p);
            case "usersociallogin" -> socialLogin(p);
            case "generateZipline" -> generate(p);
            case "generateemergencyzipline" -> emergency(p);
            case "retriveUserZipline" -> ownZiplines(p);
            case "getZiplineDetails" -> search(p);
            case "updatezipline" -> edit(p);
            case "deleteUserZipline" -> delete(p);
            case "userPreReservedCodesRetrieve" -> reservedCodes(p);
            case "doUserFav" -> favourite(p);
            case "retrieveUserFavCodes" -> favourites(p);
            case "retrieveUserHistroy" -> history(p);
            case "claimpromocode" -> claimPromo(p);
            case "retriveuserpoints" -> points(p);
            case "retrieveUserNotifications" -> notificationFeed();
            case "updateNotification" -> markRead(p);
            case "updatenotificationtoken" -> notificationToken(p);
            case "registerhackathon" -> joinHackathon(p);
            case "retrievehackthonstats" -> hackathonStats();
            default -> reply("-100003", "unknown path " + path, new JsonObject());
        };
    }

    private static JsonObject reply(String code, String description, JsonObject body) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorDescription", description);
        o.add("responseBody", body);
        return o;
    }

    private static JsonObject ok(String code, JsonObject body) {
        return reply(code, "success", body);
    }

    private static JsonObject error(String code, String description) {
        return reply(code, description, new JsonObject());
    }

    private static JsonObject missing(String... names) {
        return error("-100001", "missing or invalid parameter: " + String.join(", ", names));
    }

    private static JsonObject unknownUser() {
        return error("-100002", "unknown user");
    }

    private static JsonObject body(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    // ---- users: registerUser 1100/-1101, verifyUser 2300/-2301, loginUser 1200/-1201/-1202,
    //      usersociallogin 2100/-2101 ----

    private JsonObject register(Map<String, String> p) {
        String email = p.get("email"), name = p.get("name"), password = p.get("password");
        if (email == null || name == null || password == null) return missing("email", "name", "password");
        if (userByEmail(email) != null) return error("-1101", "email already registered");
        User u = newUser(email, name);
        u.passwordHash = hash(password);
        return reply("1100", "registered; verify with verifyUser?email=", body("userid", u.id));
    }

    /** Stands in for the link a real backend would mail. */
    private JsonObject verify(Map<String, String> p) {
        if (p.get("email") == null) return missing("email");
        User u = userByEmail(p.get("email"));
        if (u == null) return error("-2301", "unknown email");
        u.verified = true;
        return ok("2300", body("userid", u.id));
    }

    private JsonObject login(Map<String, String> p) {
        if (p.get("email") == null || p.get("password") == null) return missing("email", "password");
        User u = userByEmail(p.get("email"));
        if (u == null || u.passwordHash == null || !u.passwordHash.equals(hash(p.get("password")))) {
            return error("-1202", "wrong email or password");
        }
        if (!u.verified) return error("-1201", "account not verified");
        return ok("1200", body("userid", u.id, "username", u.name));
    }

    private JsonObject socialLogin(Map<String, String> p) {
        String channel = p.get("channeltype"), token = p.get("token"), email = p.get("email");
        if (channel == null || token == null) return missing("channeltype", "token");
        String key = channel + "|" + token;
        User u = users.values().stream().filter(x -> x.socialKeys.contains(key)).findFirst().orElse(null);
        if (u == null && email != null) {
            u = userByEmail(email);
            if (u != null && u.passwordHash != null) return error("-2101", "email registered with a password");
        }
        if (u == null) {
            u = newUser(email == null ? "" : email, p.getOrDefault("name", ""));
            u.verified = true;
        }
        u.socialKeys.add(key);
        return ok("2100", body("userid", u.id, "username", u.name));
    }

    private User newUser(String email, String name) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.email = email;
        u.name = name;
        users.put(u.id, u);
        return u;
    }

    private User userByEmail(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private static String hash(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(md.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- ziplines: generateZipline 1300/-1301, generateemergencyzipline 1600,
    //      retriveUserZipline 1400/-1401, getZiplineDetails 1000/-1001 ----

    private JsonObject generate(Map<String, String> p) {
        User u = users.get(p.getOrDefault("userid", ""));
        if (u == null) return unknownUser();
        if (!isNumber(p.get("latitude")) || !isNumber(p.get("longitude"))) return missing("latitude", "longitude");
        for (String k : new String[] {"ziplinename", "floorno", "apartno", "addressline", "district"}) {
            if (p.get(k) == null) return missing(k);
        }
        Zipline z = new Zipline();
        z.ownerId = u.id;
        z.lat = p.get("latitude");
        z.lng = p.get("longitude");
        z.name = p.get("ziplinename");
        z.floor = p.get("floorno");
        z.apart = p.get("apartno");
        z.address = p.get("addressline");
        z.city = p.get("district");
        z.state = p.getOrDefault("state", "");
        z.country = p.getOrDefault("country", "");
        Zipline near = nearby(z);
        if (near != null) return reply("-1301", "a zipline already exists here", body("nearbyZipline", near.code));
        add(z);
        return ok("1300", body("ziplinecode", z.code, "ziplineid", String.valueOf(z.id)));
    }

    /** A quick zipline named for the emergency at the caller's position (ZiplineGeneratorPress). */
    private JsonObject emergency(Map<String, String> p) {
        if (!isNumber(p.get("latitude")) || !isNumber(p.get("longitude"))) return missing("latitude", "longitude");
        User u = users.get(p.getOrDefault("userid", ""));
        Zipline z = new Zipline();
        z.ownerId = u == null ? "" : u.id;
        z.lat = p.get("latitude");
        z.lng = p.get("longitude");
        z.name = "Emergency";
        z.floor = z.apart = z.address = z.city = z.state = z.country = "";
        add(z);
        return ok("1600", body("ziplinecode", z.code, "ziplineid", String.valueOf(z.id)));
    }

    private JsonObject ownZiplines(Map<String, String> p) {
        String userId = p.getOrDefault("userid", "");
        JsonArray list = new JsonArray();
        for (Zipline z : ziplines.values()) if (z.ownerId.equals(userId)) list.add(json(z, userId, z.name));
        if (list.isEmpty()) return error("-1401", "no ziplines");
        JsonObject b = new JsonObject();
        b.add("ziplinelist", list);
        return ok("1400", b);
    }

    private JsonObject search(Map<String, String> p) {
        if (p.get("zipline") == null) return missing("zipline");
        Zipline z = byCode(p.get("zipline"));
        if (z == null) return error("-1001", "no zipline with that code");
        User u = users.get(p.getOrDefault("userid", ""));
        if (u != null) {
            u.history.remove(z.id);
            u.history.add(z.id);
        }
        return ok("1000", json(z, u == null ? "" : u.id, z.name));
    }

    private void add(Zipline z) {
        z.id = nextZiplineId++;
        z.code = newCode();
        ziplines.put(z.id, z);
    }

    private String newCode() {
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            String code = sb.toString();
            boolean reserved = users.values().stream().anyMatch(u -> u.reservedCodes.contains(code));
            if (byCode(code) == null && !reserved) return code;
        }
    }

    private Zipline byCode(String code) {
        return ziplines.values().stream().filter(z -> z.code.equalsIgnoreCase(code)).findFirst().orElse(null);
    }

    /** Another zipline with the same floor and apartment within about 10 metres, or null. */
    private Zipline nearby(Zipline z) {
        for (Zipline o : ziplines.values()) {
            if (o.id != z.id && o.floor.equalsIgnoreCase(z.floor) && o.apart.equalsIgnoreCase(z.apart)
                    && metres(z, o) <= NEARBY_METRES) return o;
        }
        return null;
    }

    private static double metres(Zipline a, Zipline b) {
        double la1 = Math.toRadians(Double.parseDouble(a.lat)), la2 = Math.toRadians(Double.parseDouble(b.lat));
        double dLat = la2 - la1, dLng = Math.toRadians(Double.parseDouble(b.lng) - Double.parseDouble(a.lng));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    private static boolean isNumber(String s) {
        try {
            return s != null && Double.isFinite(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** One zipline as the screens read it; isFav ("1"/"0") for userId both inside and beside locationdetails. */
    private JsonObject json(Zipline z, String userId, String title) {
        User u = users.get(userId);
        String fav = u != null && u.favourites.containsKey(z.id) ? "1" : "0";
        JsonObject loc = body("address", z.address, "floor_no", z.floor, "dept_no", z.apart,
                "city", z.city, "state", z.state, "country", z.country, "isFav", fav);
        JsonObject o = body("ziplineCode", z.code, "ziplineName", title, "ziplineid", String.valueOf(z.id),
                "lat", z.lat, "long", z.lng, "isFav", fav);
        o.add("locationdetails", loc);
        return o;
    }

    // ---- owner's changes: updatezipline 2500/-1301/-2501, deleteUserZipline 2000,
    //      userPreReservedCodesRetrieve 1500; -1001 unknown code, -100002 not the owner ----

    private JsonObject edit(Map<String, String> p) {
        if (p.get("ziplinecode") == null) return missing("ziplinecode");
        Zipline z = byCode(p.get("ziplinecode"));
        if (z == null) return error("-1001", "no zipline with that code");
        User u = users.get(p.getOrDefault("userid", ""));
        if (u == null || !z.ownerId.equals(u.id)) return error("-100002", "not the owner of this zipline");
        String preferred = p.get("preferredziplinecode");
        if (preferred != null && u.reservedCodes.stream().noneMatch(preferred::equalsIgnoreCase)) {
            return error("-2501", "not one of your reserved codes");
        }
        Zipline changed = new Zipline();
        changed.id = z.id;
        changed.lat = z.lat;
        changed.lng = z.lng;
        changed.floor = p.getOrDefault("floorno", z.floor);
        changed.apart = p.getOrDefault("apartno", z.apart);
        Zipline near = nearby(changed);
        if (near != null) return reply("-1301", "a zipline already exists here", body("nearbyZipline", near.code));
        z.floor = changed.floor;
        z.apart = changed.apart;
        z.address = p.getOrDefault("addressline", z.address);
        z.city = p.getOrDefault("district", z.city);
        z.name = p.getOrDefault("ziplinename", z.name);
        if (preferred != null) {
            u.reservedCodes.removeIf(preferred::equalsIgnoreCase);
            z.code = preferred.toUpperCase(Locale.ROOT);
        }
        return ok("2500", body("ziplinecode", z.code));
    }

    private JsonObject delete(Map<String, String> p) {
        if (p.get("ziplineCode") == null) return missing("ziplineCode");
        Zipline z = byCode(p.get("ziplineCode"));
        if (z == null) return error("-1001", "no zipline with that code");
        User owner = users.get(p.getOrDefault("userid", ""));
        if (owner == null || !z.ownerId.equals(owner.id)) return error("-100002", "not the owner of this zipline");
        ziplines.remove(z.id);
        for (User u : users.values()) {
            u.favourites.remove(z.id);
            u.history.remove(z.id);
        }
        owner.reservedCodes.add(z.code);
        return ok("2000", new JsonObject());
    }

    private JsonObject reservedCodes(Map<String, String> p) {
        User u = p.get("userid") != null ? users.get(p.get("userid"))
                : p.get("email") != null ? userByEmail(p.get("email")) : null;
        if (u == null) return p.get("userid") == null && p.get("email") == null ? missing("userid", "email") : unknownUser();
        JsonArray list = new JsonArray();
        for (String code : u.reservedCodes) list.add(body("ziplineCode", code));
        JsonObject b = new JsonObject();
        b.add("ziplinelist", list);
        return ok("1500", b);
    }

    // ---- favourites and history: doUserFav 1800, retrieveUserFavCodes 1700/-1701,
    //      retrieveUserHistroy 1900/-1901 ----

    private JsonObject favourite(Map<String, String> p) {
        User u = users.get(p.getOrDefault("userid", ""));
        if (u == null) return unknownUser();
        if (p.get("ziplineCode") == null) return missing("ziplineCode");
        Zipline z = byCode(p.get("ziplineCode"));
        if (z == null) return error("-1001", "no zipline with that code");
        switch (p.getOrDefault("userAction", "")) {
            case "1" -> u.favourites.put(z.id, p.getOrDefault("favname", ""));
            case "2" -> u.favourites.remove(z.id);
            default -> {
                return missing("userAction");
            }
        }
        return ok("1800", new JsonObject());
    }

    private JsonObject favourites(Map<String, String> p) {
        User u = users.get(p.getOrDefault("userid", ""));
        JsonArray list = new JsonArray();
        if (u != null) {
            u.favourites.forEach((id, title) -> {
                Zipline z = ziplines.get(id);
                list.add(json(z, u.id, title.isEmpty() ? z.name : title));
            });
        }
        if (list.isEmpty()) return error("-1701", "no favourites");
        JsonObject b = new JsonObject();
        b.add("ziplinelist", list);
        return ok("1700", b);
    }

    private JsonObject history(Map<String, String> p) {
        User u = users.get(p.getOrDefault("userid", ""));
        JsonArray list = new JsonArray();
        if (u != null) {
            List<Long> ids = new ArrayList<>(u.history);
            for (int i = ids.size() - 1; i >= 0; i--) {
                Zipline z = ziplines.get(ids.get(i));
                list.add(json(z, u.id, z.name));
            }
        }
        if (list.isEmpty()) return error("-1901", "no history");
        JsonObject b = new JsonObject();
        b.add("ziplinelist", list);
        return ok("1900", b);
    }

    // ---- points and promo codes: claimpromocode 2700/-2701/-2702, retriveuserpoints 2800/-2801 ----

    private JsonObject claimPromo(Map<String, String> p) {
        User u = users.get(p.getOrDefault("userid", ""));
        if (u == null) return unknownUser();
        if (p.get("promo_code") == null) return missing("promo_code");
        Promo promo = promos.get(p.get("promo_code").toUpperCase(Locale.ROOT));
        if (promo == null) return error("-2701", "unknown promo code");
        if (promo.expiresAt() < System.currentTimeMillis()) return error("-2702", "expired promo code");
        if (!u.claimedPromos.add(promo.code())) return error("-2701", "promo code already claimed");
        u.points += promo.points();
        return ok("2700", body("promo_code_points", String.valueOf(promo.points())));
    }

    private JsonObject points(Map<String, String> p) {
        User u = users.get(p.getOrDefault("userid", ""));
        if (u == null) return error("-2801", "unknown user");
        JsonObject b = new JsonObject();
        b.addProperty("UserPoints", u.points);
        return ok("2800", b);
    }

    // ---- notifications: retrieveUserNotifications 2600 (one global feed, newest first),
    //      updateNotification 2400/-2401, updatenotificationtoken 2200 ----

    private JsonObject notificationFeed() {
        String base = "http://127.0.0.1:" + port();
        JsonArray list = new JsonArray();
        for (JsonObject n : notifications) {
            JsonObject copy = n.deepCopy();
            JsonObject details = copy.getAsJsonObject("details");
            for (String key : details.keySet()) {
                String v = details.get(key).getAsString();
                if (key.endsWith("_path") && v.startsWith("/")) details.addProperty(key, base + v);
            }
            list.add(copy);
        }
        JsonObject b = new JsonObject();
        b.add("notificationslist", list);
        return ok("2600", b);
    }

    private JsonObject markRead(Map<String, String> p) {
        String id = p.get("notficationID");
        if (id == null) return missing("notficationID");
        for (JsonObject n : notifications) {
            if (n.get("notificationid").getAsString().equals(id)) {
                n.addProperty("isread", 1);
                return ok("2400", new JsonObject());
            }
        }
        return error("-2401", "unknown notification");
    }

    private JsonObject notificationToken(Map<String, String> p) {
        User u = users.get(p.getOrDefault("userid", ""));
        if (u == null) return unknownUser();
        if (p.get("token") == null) return missing("token");
        u.fcmToken = p.get("token");
        return ok("2200", new JsonObject());
    }

    /** A small generated picture for the notifications' image paths (/images/<name>.png). */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x2E7D32 + (path.hashCode() & 0x3F3F3F);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- hackathon: registerhackathon 3000, retrievehackthonstats 2900 ----

    private JsonObject joinHackathon(Map<String, String> p) {
        User u = users.get(p.getOrDefault("userid", ""));
        if (u == null) return unknownUser();
        u.hackathonLevel = Math.max(u.hackathonLevel, 1);
        return ok("3000", body("level", String.valueOf(u.hackathonLevel)));
    }

    private JsonObject hackathonStats() {
        int[] counts = new int[5];
        for (User u : users.values()) if (u.hackathonLevel >= 1 && u.hackathonLevel <= 4) counts[u.hackathonLevel]++;
        JsonObject b = new JsonObject();
        for (int level = 1; level <= 4; level++) b.addProperty("level_" + level + "_count", String.valueOf(counts[level]));
        return ok("2900", b);
    }

    // ---- geonames: countryInfoJSON {geonames:[{countryName, geonameId}]},
    //      childrenJSON {geonames:[{adminName1, ...}]}; errors as geonames's {status:{message, value}} ----

    private JsonObject countryInfo() {
        // The request's parameters are not read, so every country in countries.json comes back
        // whatever is sent; geonames's countryInfoJSON narrows the list by its country parameter
        // and gives names in the language named by lang.
        JsonArray list = new JsonArray();
        for (JsonElement e : countries) {
            JsonObject c = e.getAsJsonObject();
            // Each entry carries only the name, code and geonameId; geonames's entries also carry
            // fields such as capital, continent, population and a bounding box, which this stub
            // leaves out.
            JsonObject o = body("countryName", c.get("countryName").getAsString(),
                    "countryCode", c.get("countryCode").getAsString());
            o.addProperty("geonameId", c.get("geonameId").getAsInt());
            list.add(o);
        }
        JsonObject b = new JsonObject();
        b.add("geonames", list);
        return b;
    }

    private JsonObject children(String geonameId) {
        for (JsonElement e : countries) {
            JsonObject c = e.getAsJsonObject();
            // Only a country's own geonameId finds children here; geonames answers childrenJSON
            // for any place that has children, such as a first-level region, whose children are
            // its second-level divisions.
            if (!c.get("geonameId").getAsString().equals(geonameId)) continue;
            JsonArray list = new JsonArray();
            for (JsonElement region : c.getAsJsonArray("regions")) {
                // Each child is only the region's name, given as both name and adminName1, with
                // fcode fixed to ADM1; geonames's child entries also carry their own geonameId,
                // coordinates and toponymName. Without a geonameId, a region from this stub cannot
                // be passed back to childrenJSON to go a level lower.
                list.add(body("name", region.getAsString(), "adminName1", region.getAsString(), "fcode", "ADM1",
                        "countryName", c.get("countryName").getAsString(),
                        "countryCode", c.get("countryCode").getAsString()));
            }
            JsonObject b = new JsonObject();
            b.addProperty("totalResultsCount", list.size());
            b.add("geonames", list);
            return b;
        }
        JsonObject status = new JsonObject();
        status.addProperty("message", geonameId == null ? "missing parameter geonameId" : "no children for " + geonameId);
        status.addProperty("value", geonameId == null ? 14 : 15);
        JsonObject b = new JsonObject();
        b.add("status", status);
        return b;
    }

    private static JsonObject resource(String name) throws IOException {
        try (InputStream in = ZiplineServer.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) throw new IOException("missing class-path resource backend/" + name);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
