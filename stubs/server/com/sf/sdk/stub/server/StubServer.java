// Stand-in for the SDK's backend (not served here): domain config, /user/*, /order/* and the FAQ,
// on the JDK's HTTP server at 127.0.0.1:18765. State (users, tokens, email codes, links, orders,
// roles) is kept in memory; every API request (not /domain, /test/uid, /page/*) must carry a valid sign.
package com.sf.sdk.stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int PORT = 18765;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    public static final String APP_KEY = "local-app-key";
    private static final long WEEK_MS = 7 * 24 * 3600 * 1000L;
    private static final List<String> PRODUCTS = Arrays.asList("sf.gem.60", "sf.gem.300", "sf.gem.980");
    private static StubServer running;

    /** Keys put here override /user/init's data (e.g. protocolState, version, loginState). */
    public final Map<String, Object> initOverrides = new ConcurrentHashMap<>();
    /** When not 0, /user/ifcancel refuses with this code (1018 review, 1019 order, 1020 interval). */
    public volatile int cancelRefusal;
    public final List<String> products = new CopyOnWriteArrayList<>(PRODUCTS);
    public final List<Map<String, String>> roles = new CopyOnWriteArrayList<>();
    public final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    /** Paths answered with a fixed "status body" after their route, e.g. "/domain" -> "500 down". */
    public final Map<String, String> fixedAnswers = new ConcurrentHashMap<>();
    /** The path of every request, in order of arrival. */
    public final List<String> requested = new CopyOnWriteArrayList<>();

    private final Map<String, User> users = new LinkedHashMap<>();   // uid -> user
    private final Map<String, String> links = new LinkedHashMap<>(); // "type:accountID" -> uid
    private final Map<String, String> codes = new LinkedHashMap<>(); // "validType:email" -> code
    private final Map<String, String> lastCodes = new LinkedHashMap<>();
    private final Random random = new Random();
    private final Gson gson = new Gson();
    private HttpServer http;
    private int nextUid = 100001;

    private static class User {
        String uid, name, token, password;
        final Map<Integer, String> accounts = new LinkedHashMap<>(); // accountType -> accountID / email
    }

    private static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Starts the server once per class loader (one Robolectric sandbox) and returns it. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            StubServer s = new StubServer();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.http.createContext("/", s::handle);
            s.http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.http.start();
            running = s;
            System.out.println("[stub-server] listening on " + BASE);
        }
        return running;
    }

    /** Forgets all users, codes, orders and roles and restores the default switches. */
    public synchronized void reset() {
        users.clear();
        links.clear();
        codes.clear();
        lastCodes.clear();
        orders.clear();
        roles.clear();
        initOverrides.clear();
        fixedAnswers.clear();
        requested.clear();
        products.clear();
        products.addAll(PRODUCTS);
        cancelRefusal = 0;
    }

    public synchronized String lastCode(String email) {
        return lastCodes.get(email);
    }

    /** Account types linked to the user, or null for an unknown uid. */
    public synchronized List<Integer> linkedTypes(String uid) {
        User u = users.get(uid);
        return u == null ? null : new ArrayList<>(u.accounts.keySet());
    }

    /** The deletion request time and, a week later, the deletion (milliseconds, as DateFormatUtil takes them). */
    private static Map<String, Object> cancelRange() {
        long now = System.currentTimeMillis();
        return Map.of("createTime", now, "cancelTime", now + WEEK_MS);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requested.add(path);
        Map<String, String> p = new TreeMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Object body;
        int status = 200;
        synchronized (this) {
            try {
                Object data = route(path, p);
                body = data instanceof Raw ? ((Raw) data).body : result(0, "", data);
            } catch (Refused r) {
                body = result(r.code, r.getMessage(), null);
            } catch (RuntimeException e) {
                status = e instanceof NotFound ? 404 : 400;
                body = result(status, e instanceof NotFound ? "not found: " + path : "bad request: " + e, null);
            }
        }
        String fixed = fixedAnswers.get(path);
        if (fixed != null) {
            status = Integer.parseInt(fixed.substring(0, 3));
            body = fixed.substring(4);
        }
        String text = body instanceof String ? (String) body : gson.toJson(body);
        System.out.println("[stub-server] " + ex.getRequestMethod() + " " + path + " -> " + status
                + (body instanceof Map ? " code " + ((Map<?, ?>) body).get("code") : ""));
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body instanceof String ? "text/html" : "application/json") + "; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static class NotFound extends RuntimeException {
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                into.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static Map<String, Object> result(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equalsIgnoreCase(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("secretKey=").append(APP_KEY);
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private Object route(String path, Map<String, String> p) throws Refused {
        if (path.equals("/domain")) {
            Map<String, Object> region = new LinkedHashMap<>();
            region.put("apiUrl", BASE);
            region.put("customerUrl", BASE);
            region.put("gameServerUrl", BASE + "/game");
            region.put("gameServerIp", "127.0.0.1");
            Map<String, Object> m = result(0, "", Map.of("local", region));
            m.put("gameServerIp", "127.0.0.1");
            return new Raw(m);
        }
        if (path.equals("/test/uid")) {
            return String.valueOf(nextUid);
        }
        if (path.startsWith("/page/")) {
            // protocol, service, community and update pages: a plain page naming itself
            return new Raw("<html><body><h1>" + path.substring(6) + "</h1></body></html>");
        }
        if (!sign(p).equals(p.get("sign"))) {
            throw new Refused(-1, "sign not matched");
        }
        switch (path) {
            case "/user/init":
                return initConfig();
            case "/user/platformLogin": {
                String type = need(p, "accountType"), id = need(p, "accountID");
                String uid = links.get(type + ":" + id);
                boolean created = uid == null;
                User u = created ? newUser(Integer.parseInt(type), id,
                        "1".equals(type) ? "Guest" + nextUid : p.getOrDefault("loginName", "User" + nextUid)) : users.get(uid);
                return userData(login(u), created);
            }
            case "/user/autoLogin":
                return userData(byToken(p.get("uid"), p.get("token")), false);
            case "/user/emailCode": {
                String email = need(p, "email"), type = need(p, "validType");
                if (!email.contains("@")) {
                    throw new Refused(1006, "Invalid email address");
                }
                boolean known = links.containsKey("2:" + email);
                if ("2".equals(type) && known) {
                    throw new Refused(1007, "This email is already registered");
                }
                if ("1".equals(type) && !known) {
                    throw new Refused(1008, "This email is not registered");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(type + ":" + email, code);
                lastCodes.put(email, code);
                System.out.println("[stub-server] email code for " + email + " (validType " + type + "): " + code);
                return null;
            }
            case "/user/register": {
                String email = need(p, "email"), password = need(p, "password");
                useCode("2", email, p.get("code"));
                if (links.containsKey("2:" + email)) {
                    throw new Refused(1007, "This email is already registered");
                }
                User u = newUser(2, email, email);
                u.password = password;
                return userData(login(u), true);
            }
            case "/user/login": {
                String uid = links.get("2:" + need(p, "email"));
                if (uid == null) {
                    throw new Refused(1008, "This email is not registered");
                }
                User u = users.get(uid);
                if (!u.password.equals(p.get("password"))) {
                    throw new Refused(1004, "The email or password is incorrect");
                }
                return userData(login(u), false);
            }
            case "/user/resetPassword": {
                String email = need(p, "email"), password = need(p, "password");
                useCode("1", email, p.get("code"));
                User u = users.get(links.get("2:" + email));
                if (u == null) {
                    throw new Refused(1008, "This email is not registered");
                }
                u.password = password;
                return null;
            }
            case "/user/detail": {
                User u = user(p);
                List<Object> list = new ArrayList<>();
                for (Map.Entry<Integer, String> a : u.accounts.entrySet()) {
                    list.add(Map.of("name", a.getValue(), "accountType", a.getKey(), "newAccount", 0));
                }
                return list;
            }
            case "/user/platformBind": {
                User u = byToken(p.get("uid"), p.get("token"));
                int type = Integer.parseInt(need(p, "accountType"));
                link(u, type, need(p, "accountID"));
                return userData(u, false);
            }
            case "/user/upgrade": {
                User u = byToken(p.get("uid"), p.get("token"));
                String email = need(p, "email"), password = need(p, "password");
                useCode("2", email, p.get("code"));
                link(u, 2, email);
                u.password = password;
                return userData(u, false);
            }
            case "/user/ifcancel": {
                user(p);
                if (cancelRefusal != 0) {
                    throw new Refused(cancelRefusal, "Account deletion refused (" + cancelRefusal + ")");
                }
                return cancelRange();
            }
            case "/user/cancel": {
                User u = byToken(p.get("uid"), p.get("sftoken"));
                String email = need(p, "email");
                useCode("0", email, p.get("code"));
                for (Map.Entry<Integer, String> a : u.accounts.entrySet()) {
                    links.remove(a.getKey() + ":" + a.getValue());
                }
                u.token = null;
                return cancelRange();
            }
            case "/user/role/upload": {
                user(p);
                need(p, "serverID");
                need(p, "roleID");
                Map<String, String> role = new TreeMap<>(p);
                role.keySet().removeAll(Arrays.asList("appID", "timestamp", "sign"));
                roles.add(role);
                return null;
            }
            case "/order/products":
                return new ArrayList<>(products);
            case "/order/create": {
                user(p);
                String productID = need(p, "productID");
                if (!products.contains(productID)) {
                    throw new Refused(1012, "Product not found: " + productID);
                }
                Map<String, Object> order = new LinkedHashMap<>(p);
                order.keySet().removeAll(Arrays.asList("appID", "timestamp", "sign"));
                for (String k : new String[]{"payType", "orderType", "price"}) {
                    order.put(k, Integer.parseInt(p.getOrDefault(k, "0")));
                }
                String orderID = "SF" + System.currentTimeMillis() + (orders.size() + 1);
                order.put("orderID", orderID);
                order.put("realProductID", productID);
                order.put("orderResult", "created");
                order.put("orderTime", System.currentTimeMillis());
                orders.put(orderID, order);
                return Map.of("orderID", orderID, "productID", productID, "realProductID", productID,
                        "orderResult", "created");
            }
            case "/order/details":
                return order(p);
            case "/order/complete/google":
            case "/order/complete/google/check": {
                Map<String, Object> order = order(p);
                if (!order.get("realProductID").equals(p.get("realProductID"))) {
                    throw new Refused(1014, "Product not matched");
                }
                String token = need(p, "purchaseToken");
                for (Map<String, Object> o : orders.values()) {
                    if (o != order && token.equals(o.get("purchaseToken"))) {
                        throw new Refused(1016, "Purchase already used");
                    }
                }
                if (path.endsWith("/check")) {
                    return Map.of("checkState", "completed".equals(order.get("orderResult")) ? 1 : 2);
                }
                order.put("purchaseToken", token);
                order.put("platformOrderID", p.get("platformOrderID"));
                order.put("orderResult", "completed");
                return Map.of("checkState", 1);
            }
            case "/ticket/v1/getPublicFaqConfig.api":
                return List.of(
                        faq("Account", "Questions about your account", List.of(
                                faq("How do I link my account?", "Open the user center and tap Link.", null),
                                faq("How do I delete my account?", "Open the user center and tap Delete.", null))),
                        faq("Payment", "Questions about purchases", List.of(
                                faq("My purchase did not arrive", "Restart the game; pending purchases are completed on start.", null))));
            default:
                throw new NotFound();
        }
    }

    /** A whole response body, not wrapped in the code/msg envelope. */
    private static class Raw {
        final Object body;

        Raw(Object body) {
            this.body = body;
        }
    }

    private Map<String, Object> initConfig() {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("loginMode", 0);
        c.put("loginState", 1);
        c.put("emailLoginState", 1);
        c.put("socialLoginState", 1);
        c.put("socialLoginTypes", "1,3,4");
        c.put("payState", 1);
        c.put("protocolState", 0);
        c.put("userProtocolUrl", BASE + "/page/user-protocol");
        c.put("privacyProtocolUrl", BASE + "/page/privacy-protocol");
        c.put("customerServiceBaseUrl", BASE + "/page/service");
        c.put("customerServiceJumpUrl", BASE + "/page/service?data=");
        c.put("communityDiscord", BASE + "/page/discord");
        c.put("communityFacebook", "sfgame");
        c.put("communityTwitter", BASE + "/page/twitter");
        c.put("communityLINE", BASE + "/page/line");
        c.put("ipAddress", "127.0.0.1");
        c.put("googleWebClientId", "local-web-client-id");
        c.put("version", Map.of("versionCode", 1, "versionName", "1.0.0", "url", BASE + "/page/update", "forceUpdate", 0));
        c.putAll(initOverrides);
        return c;
    }

    private static String need(Map<String, String> p, String key) throws Refused {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new Refused(1002, "Missing parameter: " + key);
        }
        return v;
    }

    /** The user of the request's uid. */
    private User user(Map<String, String> p) throws Refused {
        User u = users.get(need(p, "uid"));
        if (u == null) {
            throw new Refused(1011, "User not found");
        }
        return u;
    }

    private User newUser(int type, String accountID, String name) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.name = name;
        u.accounts.put(type, accountID);
        users.put(u.uid, u);
        links.put(type + ":" + accountID, u.uid);
        return u;
    }

    private User login(User u) {
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        return u;
    }

    private User byToken(String uid, String token) throws Refused {
        User u = uid == null ? null : users.get(uid);
        if (u == null || u.token == null || !u.token.equals(token)) {
            throw new Refused(1005, "Login expired, please log in again");
        }
        return u;
    }

    private void link(User u, int type, String accountID) throws Refused {
        if (u.accounts.containsKey(type)) {
            throw new Refused(1010, "This account type is already linked");
        }
        if (links.containsKey(type + ":" + accountID)) {
            throw new Refused(1009, "This account is linked to another user");
        }
        u.accounts.put(type, accountID);
        links.put(type + ":" + accountID, u.uid);
    }

    private void useCode(String type, String email, String code) throws Refused {
        if (code == null || !code.equals(codes.get(type + ":" + email))) {
            throw new Refused(1003, "The verification code is incorrect");
        }
        codes.remove(type + ":" + email);
    }

    private Map<String, Object> userData(User u, boolean created) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", u.uid);
        m.put("name", u.name);
        m.put("loginName", u.name);
        m.put("token", u.token);
        m.put("newAccount", created ? 1 : 0);
        return m;
    }

    private Map<String, Object> order(Map<String, String> p) throws Refused {
        Map<String, Object> order = orders.get(need(p, "orderID"));
        if (order == null || !order.get("uid").equals(p.get("uid"))) {
            throw new Refused(1013, "Order not found");
        }
        return order;
    }

    private static Map<String, Object> faq(String name, String desc, List<?> sub) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("desc", desc);
        if (sub != null) {
            m.put("sub", sub);
        }
        return m;
    }
}
