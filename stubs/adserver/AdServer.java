/*
 * Stand-in for the ad server, for tests and local runs only; the real ad server is not rebuilt.
 * It answers the app status, device register and activity report calls with the codes the SDK
 * reads, serves the files under DIR for every other path, and keeps the requests it got.
 * Run alone: java stubs/adserver/AdServer.java PORT DIR
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServer {

    /** One request as the stand-in got it. */
    public static final class Request {
        public final String method;
        public final String path;
        /** Query and form parameters together. */
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final File dir;

    public AdServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The requests got so far for a path. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        requests.add(new Request(exchange.getRequestMethod(), path, params));
        byte[] body;
        int status = 200;
        if (path.equals("/dbGold/getAppSwitch.do")) {
            body = (isGiven(params, "appkey")
                    ? "{\"code\":0,\"msg\":\"ok\",\"nextTime\":" + (System.currentTimeMillis() + 60000) + "}"
                    : "{\"code\":1,\"msg\":\"no appkey\"}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/dbGold/deviceRegister.do") || path.equals("/dbGold/postActivityInfo.do")) {
            body = (isGiven(params, "key") && isGiven(params, "appkey")
                    ? "{\"code\":0,\"msg\":\"ok\"}"
                    : "{\"code\":1,\"msg\":\"no key\"}").getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(dir, path);
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isGiven(Map<String, String> params, String name) {
        String value = params.get(name);
        return value != null && !value.isEmpty();
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ad server stand-in on http://localhost:" + server.port() + "/ serving " + args[1]);
    }
}
