/*
 * Stand-in for the SDK maker's servers, which can't be reached here: a small in-memory HTTP server
 * on the loopback interface. It does the real work for every endpoint the SDK calls (accounts,
 * tokens, codes, settings, event upload) and keeps all state in memory.
 * Started in-process by tests and the example (start()), or standalone through main().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class StubServer {
    /** What an endpoint answers: an HTTP status, a content type and the body. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        /** Further response headers, e.g. Content-Disposition. */
        public final Map<String, String> headers = new HashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** One request as an endpoint sees it: form or query parameters, headers and the raw body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> params,
                Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    private final HttpServer http;
    /** The accounts this server has issued, shared by the login and account endpoints. */
    public final Accounts accounts = new Accounts();
    /** Every request received, in order, for a caller that wants to see what reached the server. */
    public final List<Request> received = new CopyOnWriteArrayList<>();
    /** The SDK settings the core endpoints answer (privacy check, option config). */
    public final SdkSettings sdkSettings = new SdkSettings();
    /** The accepted event uploads, in order: each has "header" and "events" (or "debug"). */
    public final List<JSONObject> eventUploads = new CopyOnWriteArrayList<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CoreEndpoints.register(this);
        AccountEndpoints.register(this);
        LoginEndpoints.register(this);
        MaterialEndpoints.register(this);
        http.start();
    }

    /** Starts a server on a free loopback port. */
    public static StubServer start() throws IOException {
        return new StubServer(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub server listening at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void handle(String path, final Endpoint endpoint) {
        http.createContext(path, exchange -> {
            try {
                Request request = read(exchange);
                received.add(request);
                Reply reply = endpoint.handle(request);
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
                reply.headers.forEach(exchange.getResponseHeaders()::set);
                exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                if (reply.body.length > 0) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(reply.body);
                    }
                }
            } catch (Exception e) {
                byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, msg.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(msg);
                }
            } finally {
                exchange.close();
            }
        });
    }

    private static Request read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        byte[] body = buffer.toByteArray();
        Map<String, String> params = new HashMap<>();
        parseQuery(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        }
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params,
                exchange.getRequestHeaders(), body);
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** {"message":"success","data":{...}}: the shape the SDK reads as success. */
    static Reply success(JSONObject data) {
        JSONObject body = new JSONObject();
        try {
            body.put("message", "success");
            body.put("data", data);
        } catch (Exception ignore) {
        }
        return json(200, body);
    }

    /** {"message":"error","status":code,"data":{"error_code":code,"error_msg":msg}}. */
    static Reply error(int code, String message) {
        JSONObject body = new JSONObject();
        try {
            body.put("message", "error");
            body.put("status", code);
            body.put("data", new JSONObject().put("error_code", code).put("error_msg", message));
        } catch (Exception ignore) {
        }
        return json(200, body);
    }

    static Reply json(int status, JSONObject body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
