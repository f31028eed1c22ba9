/*
 * Stand-in for the SDK's backend (payment, config, record sync and update servers), which cannot be
 * had here: one small HTTP server of the JDK's, on this machine only. payment.example and the
 * update check of update.example are served over HTTPS on 127.0.0.1:443 with stubs/payment.p12,
 * pay.example and the apk download over HTTP on 127.0.0.1:80; stubs/hosts resolves the names.
 * Each reply is computed from the request. Orders stay unpaid unless a test marks them paid;
 * configs are signed with this server's own key pair, which InitPayService's public key does not
 * match unless a test puts this server's key in place.
 */
package example.backend;

import com.qualatec.common.Base64Util;
import com.qualatec.securitypay.alipay.AlipayPayer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendServer {
    /** the key of the update protocol's keyed form, the one UpdateManager uses */
    public static final String UPDATE_KEY = "YOUR_UPDATE_KEY";
    private static final String SERVLET = "/PayMobilePbs/servlet/";
    private static final String DOWNLOAD = "/PayMobilePbs/download/";

    /** "method path" of every request, in the order they came */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** order number to paid */
    public final Map<String, Boolean> orders = new ConcurrentHashMap<String, Boolean>();
    /** every record received by the sync address */
    public final List<JSONObject> syncedRecords = new CopyOnWriteArrayList<JSONObject>();
    /** applicationId to the config XML the server hands out */
    public final Map<String, String> configs = new ConcurrentHashMap<String, String>();
    /** the key pair that signs the configs */
    public final KeyPair configKey;

    private final String keyStore;
    private final String password;
    private volatile int versionCode = -1;
    private volatile String windowType;
    private volatile byte[] apk;
    private HttpServer http;
    private HttpsServer https;

    public BackendServer(String keyStore, String password) throws Exception {
        this.keyStore = keyStore;
        this.password = password;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        configKey = generator.generateKeyPair();
    }

    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        serve(http, SERVLET + "SyncPaymentRecord", this::sync);
        serve(http, SERVLET + "getPayParamsSign/", this::config);
        serve(http, DOWNLOAD, this::download);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        serve(https, SERVLET + "CreatePayMessageRequest", this::createOrder);
        serve(https, SERVLET + "QueryPayMessageRequest", this::query);
        serve(https, SERVLET + "game/update", this::update);
        http.start();
        https.start();
    }

    private void serve(HttpServer server, String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            handler.handle(exchange);
        });
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public void markPaid(String orderNumber) {
        orders.put(orderNumber, true);
    }

    /** the latest version the server knows and the apk it serves for it */
    public void holdVersion(int versionCode, String windowType, byte[] apk) {
        this.versionCode = versionCode;
        this.windowType = windowType;
        this.apk = apk;
    }

    /** op 200301: Base64 of the records; 0000 once they are taken */
    private void sync(HttpExchange exchange) throws IOException {
        JSONObject message = json(Base64Util.decode(body(exchange)));
        JSONArray records = message.optJSONArray("records");
        if (!"200301".equals(message.optString("op")) || records == null) {
            reply(exchange, 200, "1001");
            return;
        }
        for (int i = 0; i < records.length(); i++) {
            syncedRecords.add(records.optJSONObject(i));
        }
        reply(exchange, 200, "0000");
    }

    /** .../getPayParamsSign/merchantId/applicationId/versionCode/channelsId.html: Base64 of the config, "-", its signature */
    private void config(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring((SERVLET + "getPayParamsSign/").length()).split("/");
        String xml = parts.length == 4 ? configs.get(parts[1]) : null;
        if (xml == null) {
            reply(exchange, 404, "no config");
            return;
        }
        try {
            reply(exchange, 200, signedConfig(xml));
        } catch (Exception e) {
            reply(exchange, 500, e.toString());
        }
    }

    /** the config as the server hands it out: Base64 of the XML, "-", the Base64 signature of that */
    public String signedConfig(String xml) throws Exception {
        String message = Base64Util.encode(xml);
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(configKey.getPrivate());
        signature.update(message.getBytes(StandardCharsets.UTF_8));
        return message + "-" + java.util.Base64.getEncoder().encodeToString(signature.sign());
    }

    /** op 200001 in {psign, message}: the order is kept unpaid and its info for the Alipay client returned */
    private void createOrder(HttpExchange exchange) throws IOException {
        JSONObject order = signedMessage(exchange);
        if (order == null) {
            return;
        }
        String orderNumber = order.optString("orderNumber");
        orders.putIfAbsent(orderNumber, false);
        String info = "partner=" + order.optString("merchantId") + "&out_trade_no=" + orderNumber
                + "&subject=" + order.optString("subject") + "&total_fee=" + order.optString("totalFee");
        reply(exchange, 200, new JSONObject(Map.of("code", "0000", "orderInfo", info + "&sign=" + md5(info))).toString());
    }

    /** {psign, message}: whether the order of the message is paid */
    private void query(HttpExchange exchange) throws IOException {
        JSONObject query = signedMessage(exchange);
        if (query == null) {
            return;
        }
        String orderNumber = query.optString("orderNumber");
        reply(exchange, 200, new JSONObject(Map.of("code", "0000", "orderNumber", orderNumber,
                "paid", orders.getOrDefault(orderNumber, false))).toString());
    }

    /** keyed request {imei, channelId, applicationId, versionCode}: the version the server holds, keyed */
    private void update(HttpExchange exchange) throws IOException {
        JSONObject request = json(Base64Util.decode(UPDATE_KEY, body(exchange)));
        if (versionCode < 0) {
            reply(exchange, 404, "no version");
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("channelId", request.optString("channelId"));
            answer.put("applicationId", request.optString("applicationId"));
            answer.put("versionCode", String.valueOf(versionCode));
            answer.put("versionName", "1." + versionCode);
            answer.put("forcedUpdate", "false");
            answer.put("downloadType", "apk");
            answer.put("downloadUrl", "http://update.example" + DOWNLOAD + request.optString("applicationId") + ".apk");
            answer.put("description", "version " + versionCode);
            answer.put("windowType", windowType);
        } catch (Exception e) {
            reply(exchange, 500, e.toString());
            return;
        }
        reply(exchange, 200, Base64Util.encode(UPDATE_KEY, answer.toString()));
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] content = apk;
        if (content == null) {
            reply(exchange, 404, "no apk");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(content.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    /** the decoded message of {psign, message}, or null after a 1001 reply when psign is not its MD5 */
    private JSONObject signedMessage(HttpExchange exchange) throws IOException {
        JSONObject envelope = json(body(exchange));
        String message = Base64Util.decode(envelope.optString("message"));
        if (!md5(message).equals(envelope.optString("psign"))) {
            reply(exchange, 200, new JSONObject(Map.of("code", "1001", "message", "psign mismatch")).toString());
            return null;
        }
        return json(message);
    }

    private SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JSONObject json(String text) throws IOException {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** the psign the SDK computes */
    private static String md5(String text) {
        try {
            return AlipayPayer.sign(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
