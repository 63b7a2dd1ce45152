/*
 * Stand-in for the app's backend and for the registries a real backend asks (PAN, UIDAI, KRA,
 * pincode, IFSC, DP, e-sign). It serves on loopback, at the setting "ekyc.server":
 *   ekyc/ProcessRequest?msgcode=N   every message code (a JSON body; replies as the app reads them)
 *   ekyc/<servlet>, webapi/<name>   the servlets (form posts)
 *   sdk/api/_android...             the Aadhaar SDK's server (stub.sdk.SdkServer; JSON bodies)
 *   outbox?to=<address>             the last message (an OTP) sent to an e-mail or mobile
 * State is kept in memory; the registries are the data files in stubs/data.
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import stub.sdk.SdkServer;

public class Backend {

    /** One request: the JSON body of a message code, or the form fields of a servlet. */
    public static class Request {
        public final JSONObject json;
        public final Map<String, String> params;

        Request(JSONObject json, Map<String, String> params) {
            this.json = json;
            this.params = params;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** Returns a JSONArray, a JSONObject, a page of HTML or the bytes of a PDF. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static final String SERVER = System.getProperty("ekyc.server", "http://127.0.0.1:8089/");
    private static Backend instance;

    public final Map<Integer, Handler> codes = new ConcurrentHashMap<Integer, Handler>();
    /** By path below the server, e.g. "ekyc/DocumentMaster" or "webapi/ESignerWeb". */
    public final Map<String, Handler> paths = new ConcurrentHashMap<String, Handler>();
    public final Store store = new Store();
    private final Map<String, String> outbox = new ConcurrentHashMap<String, String>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Starts the stand-in once per process; later calls return it. */
    public static synchronized Backend start() throws Exception {
        if (instance == null) {
            Backend backend = new Backend();
            backend.listen();
            instance = backend;
        }
        return instance;
    }

    Backend() throws Exception {
        Accounts.register(this);
        Kyc.register(this);
        MoreForms.register(this);
        Documents.register(this);
        Esign.register(this);
        SdkServer.register(this);
        DataForms.register(this);
    }

    private void listen() throws Exception {
        URI uri = URI.create(SERVER);
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        } catch (BindException ex) {
            throw new IllegalStateException("Port " + uri.getPort() + " is taken: is another stand-in running?", ex);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private void serve(HttpExchange exchange) {
        int status = 200;
        String reply;
        byte[] file = null;
        String type = "application/json";
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object result;
            if (path.equals("outbox")) {
                String message = outbox.get(query.get("to"));
                result = message == null ? "" : message;
                type = "text/plain";
            } else if (path.equals("ekyc/ProcessRequest")) {
                int code = Integer.parseInt(query.get("msgcode"));
                Handler handler = codes.get(code);
                if (handler == null) {
                    throw new IllegalArgumentException("no message code " + code);
                }
                result = handler.handle(new Request(text.isEmpty() ? new JSONObject() : new JSONObject(text), query));
            } else {
                Handler handler = paths.get(path);
                if (handler == null) {
                    status = 404;
                    throw new IllegalArgumentException("no servlet " + path);
                }
                Map<String, String> params = new LinkedHashMap<String, String>(query);
                // a JSON body (the Aadhaar SDK's api) comes as json, a form post as params
                JSONObject json = text.startsWith("{") ? new JSONObject(text) : null;
                if (json == null) {
                    params.putAll(parseForm(text));
                }
                result = handler.handle(new Request(json, params));
            }
            reply = String.valueOf(result);
            if (result instanceof byte[]) {
                file = (byte[]) result;
                type = "application/pdf";
            } else if (reply.startsWith("<")) {
                type = "text/html";
            }
        } catch (Exception ex) {
            if (status == 200) {
                status = 500;
            }
            reply = String.valueOf(ex);
            type = "text/plain";
        }
        try {
            byte[] bytes = file != null ? file : reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception ex) {
            exchange.close();
        }
    }

    public static Map<String, String> parseForm(String form) throws Exception {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    /** A data file of stubs/data. */
    public static String data(String name) throws Exception {
        return new String(Files.readAllBytes(new File("stubs/data", name).toPath()), StandardCharsets.UTF_8);
    }

    /** Sends a message (an OTP) to an e-mail or mobile: the outbox shows it. */
    public void send(String to, String message) {
        outbox.put(to, message);
        System.out.println("[stand-in] to " + to + ": " + message);
    }

    public static String randomDigits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(RANDOM.nextInt(10));
        }
        return digits.toString();
    }

    /** The usual reply of a message code: an array of one object. */
    public static JSONArray reply(JSONObject object) {
        return new JSONArray().put(object);
    }

    public static JSONObject status(int status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

}
