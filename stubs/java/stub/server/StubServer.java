/*
 * Stand-in for the servers the app and its payment SDK talk to, which cannot be had here. It is not
 * the real service:
 * - the SDK's server works from stubs/data/sdk.json ("{base}" there becomes this server's address)
 *   and serves the placeholder pictures in stubs/data/img. Billing always answers unpaid: order
 *   state 0, play check "false", SDK order not ordered;
 * - the app's file server (AppConfig.baseUrl and listBaseUrl point at /files/) serves the plain
 *   files of a folder, stubs/data/files unless another is given;
 * - the update server: /openapi/view.php?id=<appid> answers from stubs/data/update.json. The app
 *   asks for it by its real host name, which reaches this server as an HTTP proxy: set the JVM's
 *   http.proxyHost and http.proxyPort to this server.
 *
 * Run alone: java stub.server.StubServer <port> <data folder> (org.json on the class path).
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

    private final HttpServer server;
    private final File dataDir;
    private final File filesDir;
    private JSONObject data;
    private JSONObject updates;
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, JSONObject> orders = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    private final AtomicInteger counter = new AtomicInteger();

    public StubServer(int port, File dataDir) throws IOException {
        this(port, dataDir, new File(dataDir, "files"));
    }

    public StubServer(int port, File dataDir, File filesDir) throws IOException {
        this.dataDir = dataDir;
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }

    public StubServer start() throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, "sdk.json").toPath()), StandardCharsets.UTF_8);
        try {
            data = new JSONObject(text.replace("{base}", baseUrl()));
            text = new String(Files.readAllBytes(new File(dataDir, "update.json").toPath()), StandardCharsets.UTF_8);
            updates = new JSONObject(text.replace("{base}", baseUrl()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Billing: 1 would be paid. */
    protected int orderState(String orderId) {
        return 0;
    }

    /** Billing: whether the viewer may play videos of ztType. */
    protected boolean entitled(String ztType) {
        return false;
    }

    /** Billing: whether the SDK order of this topic type exists. */
    protected boolean ordered(String type, String ztType) {
        return false;
    }

    private void route(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            serveFile(ex, new File(dataDir, "img/" + new File(path).getName()), "image/png");
            return;
        }
        if (path.startsWith("/files/")) {
            serveFile(ex, new File(filesDir, new File(path).getName()), "application/octet-stream");
            return;
        }
        Map<String, String> form = parseForm(ex);
        if (path.equals("/openapi/view.php")) {
            JSONObject update = updates.optJSONObject(String.valueOf(form.get("id")));
            text(ex, update == null ? "{}" : update.toString());
            return;
        }
        if (path.startsWith("/auth/v2/") && path.split("/").length == 6) {
            String session = "S" + Long.toHexString(System.nanoTime()) + counter.incrementAndGet();
            sessions.add(session);
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
            json(ex, new JSONObject().put("code", "0000"));
            return;
        }
        String session = session(ex);
        boolean needsSession = path.startsWith("/pay/order") || path.equals("/pay/oneqr") || path.startsWith("/user/");
        if ((session != null || needsSession) && !sessions.contains(session)) {
            json(ex, new JSONObject().put("unlogined", "请重新登录"));
            return;
        }
        switch (path) {
            case "/pay/products":
                JSONObject products = data.getJSONObject("products");
                json(ex, new JSONObject().put("result", products.has(form.get("channelType"))
                        ? products.getJSONArray(form.get("channelType")) : JSONObject.NULL));
                break;
            case "/pay/order":
                json(ex, newOrder(form));
                break;
            case "/pay/oneqr":
                json(ex, new JSONObject().put("code", "0000")
                        .put("oneqr_code_url", baseUrl() + "/img/qr.png?order=" + form.get("orderId")));
                break;
            case "/pay/order/state":
                json(ex, new JSONObject().put("result", orders.containsKey(form.get("orderId")) ? orderState(form.get("orderId")) : -1));
                break;
            case "/user/u/order":
                json(ex, new JSONObject().put("code", ordered(form.get("type"), form.get("zt_type")) ? "0000" : "0001"));
                break;
            case "/user/video/play":
                json(ex, new JSONObject().put("result", String.valueOf(entitled(form.get("zt_type")))));
                break;
            case "/video/config":
                text(ex, data.getJSONArray("config").toString());
                break;
            case "/video/config/grade":
                text(ex, data.getJSONArray("grade").toString());
                break;
            case "/topics/course":
                text(ex, data.getJSONObject("topics").optJSONArray(form.get("p_zt_id")) == null ? "[]"
                        : data.getJSONObject("topics").getJSONArray(form.get("p_zt_id")).toString());
                break;
            case "/video/list":
                JSONArray videos = data.getJSONObject("videos").optJSONArray(form.get("id"));
                text(ex, videos == null ? "[]" : videos.toString());
                break;
            case "/video/version":
                JSONObject version = data.getJSONObject("version");
                json(ex, new JSONObject().put("code", "0000").put("version_code", version.getString("version_code"))
                        .put("data_json", version.getString("data_json")));
                break;
            default:
                send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private JSONObject newOrder(Map<String, String> form) throws JSONException {
        String channelType = form.get("channelType");
        JSONArray products = data.getJSONObject("products").optJSONArray(channelType == null ? "" : channelType);
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject apk = products.getJSONObject(i).getJSONObject("apk");
            if (apk.getString("id").equals(form.get("setPriceId"))) {
                int n = counter.incrementAndGet();
                JSONObject order = new JSONObject().put("code", "0000").put("orderId", "O" + n)
                        .put("orderCode", "C" + System.currentTimeMillis() + n).put("orderPrice", String.valueOf(apk.getInt("coin")))
                        .put("productId", apk.getString("id")).put("logsID", "L" + n)
                        .put("productName", apk.getString("setprice_apk_name"));
                orders.put(order.getString("orderId"), order);
                return order;
            }
        }
        return new JSONObject().put("code", "0001");
    }

    /** The JSESSIONID of the Cookie header, null when absent or "null". */
    private static String session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] kv = part.split("=", 2);
            if (kv.length == 2 && kv[0].trim().equals("JSESSIONID")) {
                String value = kv[1].trim();
                return value.isEmpty() || value.equals("null") ? null : value;
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] kv = part.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void serveFile(HttpExchange ex, File file, String type) throws IOException {
        if (file.isFile()) {
            send(ex, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static void json(HttpExchange ex, JSONObject body) throws IOException {
        text(ex, body.toString());
    }

    private static void text(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("stub server at " + server.baseUrl());
    }
}
