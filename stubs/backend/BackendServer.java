package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's backend server: an HTTP server on 127.0.0.1 (an ephemeral port unless
 * one is given) that serves every endpoint net.ellazo.ApiClient calls. Accounts and tokens are
 * kept in memory; ad keys, offerwall keys, ad configs and card groups come from a JSON data file
 * (stubs/backend/backend-data.json). Events, push events, FCM tokens and profile updates are kept
 * per kind (see received/awaitReceived) and printed one line each. /static/icon.png is an image for
 * a push's large icon.
 *
 * Answers use the envelope {"code": 0, "data": ...}; a refused call answers its code with a
 * "message" (105: unknown or expired token), a malformed one an HTTP error with a "msg".
 */
public final class BackendServer {

    public static final String DEFAULT_DATA_FILE = "stubs/backend/backend-data.json";

    private static final int CODE_SESSION_EXPIRED = 105;
    private static final int CODE_REFUSED = 1;

    private final HttpServer http;
    private final JSONObject data;

    private final Map<String, Account> accounts = new HashMap<>();
    /** token -> account id, for every token that refresh-token still knows */
    private final Map<String, String> tokens = new HashMap<>();
    /** known tokens that other endpoints no longer accept */
    private final Set<String> expiredTokens = new HashSet<>();
    /** Google id -> account id */
    private final Map<String, String> googleAccounts = new HashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private long nextAccountId = 100001;

    private static final class Account {
        final String id;
        final JSONObject visitor;
        final JSONObject profile = new JSONObject();
        final JSONObject deviceProfile = new JSONObject();
        String fcmToken;

        Account(String id, JSONObject visitor) {
            this.id = id;
            this.visitor = visitor;
        }
    }

    /** A refused call: answered with HTTP 200 and this code, or with an HTTP error status. */
    private static final class Refusal extends Exception {
        final int code;
        final int httpStatus;

        Refusal(int code, int httpStatus, String message) {
            super(message);
            this.code = code;
            this.httpStatus = httpStatus;
        }
    }

    private BackendServer(int port, File dataFile) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()),
                    StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Malformed data file " + dataFile, e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.createContext("/static/icon.png", BackendServer::icon);
    }

    /**
     * Starts on an ephemeral port with the default data file (relative to the project folder).
     */
    public static BackendServer start() throws IOException {
        return start(0, new File(DEFAULT_DATA_FILE));
    }

    public static BackendServer start(int port, File dataFile) throws IOException {
        BackendServer server = new BackendServer(port, dataFile);
        server.http.start();
        return server;
    }

    /**
     * Runs until killed: java backend.BackendServer [port [data-file]].
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataFile = new File(args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        System.out.println("backend listening on " + start(port, dataFile).getBaseUrl());
    }

    /**
     * What the app's base-url setting (ApiPreferencesManager.setBaseUrl) must hold.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * What was received so far of one kind: "events", "push-events", "fcm-token",
     * "account-profile" or "device-profile". Each entry is the request's params plus the
     * "account_id" of its token (or its account_id header when the token is not valid).
     */
    public synchronized List<JSONObject> received(String kind) {
        List<JSONObject> list = received.get(kind);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    /**
     * Waits until at least count entries of the kind have arrived, or the timeout has passed, and
     * returns what arrived.
     */
    public synchronized List<JSONObject> awaitReceived(String kind, int count, long timeoutMillis)
            throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (received(kind).size() < count) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            wait(left);
        }
        return received(kind);
    }

    /**
     * Every token issued so far stops being accepted (code 105) until refresh-token replaces it.
     */
    public synchronized void expireTokens() {
        expiredTokens.addAll(tokens.keySet());
    }

    /**
     * A push's large icon: a 48x48 PNG of one colour, drawn for each request.
     */
    private static void icon(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x3F51B5));
        graphics.fillRect(0, 0, 48, 48);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            try {
                answer = answer(exchange);
            } catch (Refusal refusal) {
                status = refusal.httpStatus;
                answer = new JSONObject().put("code", refusal.code)
                        .put(status == 200 ? "message" : "msg", refusal.getMessage());
            }
        } catch (JSONException e) {
            status = 500;
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(HttpExchange exchange)
            throws IOException, Refusal, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        JSONObject params = "POST".equals(method) ? readBody(exchange) : new JSONObject();
        String token = exchange.getRequestHeaders().getFirst("token");
        System.out.println("backend request " + method + " " + exchange.getRequestURI());
        switch (method + " " + path) {
            case "POST /user/create-visitor":
                return createVisitor(params, exchange.getRequestHeaders().getFirst("locale"));
            case "POST /user/bind-google-account":
                return bindGoogleAccount(authorize(token), params);
            case "GET /user/account-profile":
                return ok(authorize(token).profile);
            case "POST /user/account-profile":
                return update(authorize(token).profile, "account-profile", token, params);
            case "POST /user/device-profile":
                return update(authorize(token).deviceProfile, "device-profile", token, params);
            case "POST /user/fcm-token":
                authorize(token).fcmToken = params.optString("fcm_token");
                return record("fcm-token", exchange, params);
            case "POST /user/refresh-token":
                return refreshToken(token);
            case "GET /config/ad-keys":
                return ok(new JSONObject().put("ad_keys", data.optJSONArray("ad_keys")));
            case "GET /config/offerwall-info":
                return ok(new JSONObject().put("offerwall_keys", data.optJSONArray("offerwall_keys")));
            case "GET /ad/v2/ad-config":
                return adConfig(query.get("placement"), query.get("format"));
            case "GET /card/preload-card-groups":
                return cardGroups(query.get("season_ids"));
            case "POST /events":
                return record("events", exchange, params);
            case "POST /api/v1/push/notification-events":
                return record("push-events", exchange, params);
            default:
                throw new Refusal(404, 404, "No endpoint " + method + " " + path);
        }
    }

    private JSONObject createVisitor(JSONObject params, String locale) throws JSONException {
        Account account = new Account(String.valueOf(nextAccountId++), params);
        accounts.put(account.id, account);
        account.profile.put("is_admin", false);
        account.profile.put("country_code", countryOf(locale));
        String token = issueToken(account.id);
        print("create-visitor", account.id, params);
        return ok(new JSONObject().put("account_id", account.id).put("token", token));
    }

    /**
     * The Google id (the subject of the Google ID token sent as access_token) is bound to the
     * body's account; a Google id bound before answers its own account, so signing in again
     * restores it. Either way the account gets a fresh token. A token that is not an unexpired ID
     * token for this app's server client id, or is for another email, is refused.
     */
    private JSONObject bindGoogleAccount(Account caller, JSONObject params)
            throws Refusal, JSONException {
        String email = params.optString("email");
        if (email.isEmpty() || params.optString("access_token").isEmpty()) {
            throw new Refusal(CODE_REFUSED, 200, "A Google account is required");
        }
        JSONObject claims = idTokenClaims(params.optString("access_token"));
        if (claims == null || !email.equals(claims.optString("email"))
                || !data.optString("google_server_client_id").equals(claims.optString("aud"))
                || claims.optLong("exp") * 1000 < System.currentTimeMillis()) {
            throw new Refusal(CODE_REFUSED, 200, "Invalid Google ID token");
        }
        String googleId = claims.getString("sub");
        String accountId = googleAccounts.get(googleId);
        if (accountId == null) {
            accountId = accounts.containsKey(params.optString("account_id"))
                    ? params.optString("account_id") : caller.id;
            googleAccounts.put(googleId, accountId);
        }
        tokens.values().removeIf(accountId::equals);
        String token = issueToken(accountId);
        print("bind-google-account", accountId, params);
        return ok(new JSONObject().put("account_id", accountId).put("token", token));
    }

    /** The claims of a JWT (header.claims.signature, base64url), or null when it is none. */
    private static JSONObject idTokenClaims(String idToken) {
        String[] parts = idToken.split("\\.", -1);
        try {
            return parts.length == 3 ? new JSONObject(new String(
                    Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)) : null;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private JSONObject refreshToken(String token) throws Refusal, JSONException {
        String accountId = token != null ? tokens.remove(token) : null;
        if (accountId == null) {
            throw new Refusal(CODE_SESSION_EXPIRED, 200, "Session expired, please sign in again");
        }
        expiredTokens.remove(token);
        return ok(new JSONObject().put("token", issueToken(accountId)));
    }

    private JSONObject adConfig(String placement, String format) throws Refusal, JSONException {
        JSONArray configs = data.optJSONArray("ad_configs");
        for (int i = 0; configs != null && i < configs.length(); i++) {
            JSONObject config = configs.getJSONObject(i);
            if (config.optString("placement").equals(placement)
                    && config.optString("format").equals(format)) {
                return new JSONObject().put("code", 0).put("result", config);
            }
        }
        throw new Refusal(CODE_REFUSED, 200,
                "No ad config for placement " + placement + " and format " + format);
    }

    private JSONObject cardGroups(String seasonIds) throws JSONException {
        Set<String> seasons = new HashSet<>(Arrays.asList(
                seasonIds != null ? seasonIds.split(",") : new String[0]));
        JSONArray results = new JSONArray();
        JSONArray groups = data.optJSONArray("card_groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            if (seasons.contains(group.optString("season_id"))) {
                results.put(group);
            }
        }
        return ok(new JSONObject().put("results", results));
    }

    private JSONObject update(JSONObject target, String kind, String token, JSONObject params)
            throws JSONException {
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            target.put(key, params.get(key));
        }
        keep(kind, tokens.get(token), params);
        return ok(null);
    }

    private JSONObject record(String kind, HttpExchange exchange, JSONObject params)
            throws JSONException {
        String accountId = validAccountId(exchange.getRequestHeaders().getFirst("token"));
        keep(kind, accountId != null ? accountId
                : exchange.getRequestHeaders().getFirst("account_id"), params);
        return ok(null);
    }

    private void keep(String kind, String accountId, JSONObject params) throws JSONException {
        JSONObject entry = new JSONObject(params.toString()).put("account_id", accountId);
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(entry);
        print(kind, accountId, params);
        notifyAll();
    }

    private Account authorize(String token) throws Refusal {
        String accountId = validAccountId(token);
        if (accountId == null) {
            throw new Refusal(CODE_SESSION_EXPIRED, 200, "Session expired, please sign in again");
        }
        return accounts.get(accountId);
    }

    private String validAccountId(String token) {
        return token != null && !expiredTokens.contains(token) ? tokens.get(token) : null;
    }

    private String issueToken(String accountId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, accountId);
        return token;
    }

    /** "en_US" or "en-US" gives "US"; a locale without a country gives null. */
    private static String countryOf(String locale) {
        String[] parts = locale != null ? locale.split("[_-]") : new String[0];
        return parts.length > 1 && parts[1].length() == 2 ? parts[1].toUpperCase() : null;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject().put("code", 0).put("message", "");
        return data != null ? answer.put("data", data) : answer;
    }

    private static void print(String kind, String accountId, JSONObject params) {
        System.out.println("backend " + kind + " account=" + accountId + " " + params);
    }

    /**
     * A JSON body, or a form body for form requests; an empty body is no params.
     */
    private static JSONObject readBody(HttpExchange exchange) throws IOException, Refusal {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            return new JSONObject(parseForm(body));
        }
        try {
            return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            throw new Refusal(400, 400, "Malformed JSON body: " + e.getMessage());
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
