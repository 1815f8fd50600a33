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
 *
 * Start: java logistics.LogisticsServer PORT SHIPMENTS.json   (port 0 picks a free one)
 */
public class LogisticsServer {

    private static final String BASE = "/order/mobile/";

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final File shipments;

    public LogisticsServer(int port, File shipments) throws IOException {
        this.shipments = shipments;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE + "MobileQueryTrace.do", this::trace);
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
        LogisticsServer server = new LogisticsServer(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("logistics server on 127.0.0.1:" + server.getPort()
                + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort());
    }
}
