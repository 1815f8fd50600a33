package logistics;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

/**
 * 替身：代替物流服务器 http://logistics.example/order/mobile/ 。
 * Stand-in for the logistics server that the app calls at http://logistics.example/order/mobile/.
 * It listens on 127.0.0.1; the JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=its port)
 * sends the app's requests to it, and it answers them by their path.
 *
 * MobileQueryTrace.do: a POST of c (courier code) and m (waybill number) is looked up in the shipments
 * file, a JSON array of {"c":..,"m":..,"steps":[{"t":time,"r":info},...]} with the steps oldest first.
 * mobile_feed_back.do: each POST's fields are appended to the feedback file as one JSON line; the answer
 * is true, or false without content or without a feedback file.
 * MobileUpdateCheck.do: for n=alp.android, the given version of the given APK file, which download/ serves;
 * an empty answer without an APK file.
 *
 * Start: java logistics.LogisticsServer PORT SHIPMENTS.json [FEEDBACK.txt [APK VERSION_CODE VERSION_NAME]]
 * (port 0 picks a free one)
 */
public class LogisticsServer {

    private static final String BASE = "/order/mobile/";

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final File shipments;
    private final File feedback;
    private final File apk;
    private final int versionCode;
    private final String versionName;

    public LogisticsServer(int port, File shipments, File feedback, File apk, int versionCode, String versionName)
            throws IOException {
        this.shipments = shipments;
        this.feedback = feedback;
        this.apk = apk;
        this.versionCode = versionCode;
        this.versionName = versionName;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE + "MobileQueryTrace.do", this::trace);
        server.createContext(BASE + "mobile_feed_back.do", this::feedback);
        server.createContext(BASE + "MobileUpdateCheck.do", this::updateCheck);
        server.createContext(BASE + "download/", this::download);
    }

    public LogisticsServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** 按快递公司代码和运单号查找轨迹；找到时 status 为 "1" */
    private void trace(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        ObjectNode answer = mapper.createObjectNode().put("status", "0");
        for (JsonNode shipment : mapper.readTree(shipments)) {
            if (shipment.path("c").asText().equals(form.get("c")) && shipment.path("m").asText().equals(form.get("m"))) {
                answer.put("status", "1").set("data", shipment.path("steps"));
            }
        }
        reply(exchange, mapper.writeValueAsBytes(answer));
    }

    /** 把反馈的各字段存为反馈文件中的一行 */
    private void feedback(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        boolean stored = feedback != null && form.get("content") != null && !form.get("content").isEmpty();
        if (stored) {
            Files.write(feedback.toPath(), (mapper.writeValueAsString(form) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        reply(exchange, String.valueOf(stored).getBytes(StandardCharsets.UTF_8));
    }

    /** 最新版本就是给定的 APK 文件；没有 APK 文件时回答为空 */
    private void updateCheck(HttpExchange exchange) throws IOException {
        if (!"alp.android".equals(readForm(exchange).get("n"))) {
            notFound(exchange);
            return;
        }
        if (apk == null) {
            reply(exchange, new byte[0]);
            return;
        }
        ObjectNode answer = mapper.createObjectNode().put("versionCode", versionCode).put("versionName", versionName)
                .put("apkUrl", "http://logistics.example" + BASE + "download/" + apk.getName())
                .put("fileSize", apk.length());
        reply(exchange, mapper.writeValueAsBytes(answer));
    }

    private void download(HttpExchange exchange) throws IOException {
        if (apk == null || !exchange.getRequestURI().getPath().endsWith("/" + apk.getName())) {
            notFound(exchange);
            return;
        }
        reply(exchange, Files.readAllBytes(apk.toPath()));
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File feedback = args.length > 2 ? new File(args[2]) : null;
        File apk = args.length > 5 ? new File(args[3]) : null;
        LogisticsServer server = new LogisticsServer(Integer.parseInt(args[0]), new File(args[1]), feedback, apk,
                apk != null ? Integer.parseInt(args[4]) : 0, apk != null ? args[5] : null).start();
        System.out.println("logistics server on 127.0.0.1:" + server.getPort()
                + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort());
    }
}
