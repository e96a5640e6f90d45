/*
 * Part of the stand-in for the app's backend (see BackendServer): one request and its answer.
 * Request Content-Encoding is ignored, as the app marks plain bodies "deflate".
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class Call {

    /** Thrown when a call needs a signed-in user and its bearer token is unknown. */
    static class Unauthorized extends RuntimeException {
    }

    private final HttpExchange exchange;
    private final BackendServer server;
    private final String[] parts;
    private final Map<String, String> params = new HashMap<String, String>();
    private byte[] body;

    Call(HttpExchange exchange, BackendServer server, String[] parts) throws IOException {
        this.exchange = exchange;
        this.server = server;
        this.parts = parts;
        parse(exchange.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(body());
        }
    }

    private void parse(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            params.put(key.toLowerCase(), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public BackendServer server() {
        return server;
    }

    public Data data() {
        return server.data;
    }

    /** The path segment matched by the route's i-th {placeholder}, URL-decoded. */
    public String part(int i) {
        return decode(parts[i].replace("+", "%2B"));
    }

    /** A query or form parameter, by case-insensitive name, or null. */
    public String param(String name) {
        return params.get(name.toLowerCase());
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public byte[] bytes() throws IOException {
        if (body == null) {
            body = BackendServer.readAll(exchange.getRequestBody());
        }
        return body;
    }

    public String body() throws IOException {
        return new String(bytes(), "UTF-8");
    }

    public JsonElement json() throws IOException {
        return JsonParser.parseString(body());
    }

    /** The account of the bearer token, or null when there is none or it is unknown. */
    public Data.Account user() {
        String auth = header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        return server.data.tokens.get(auth.substring("Bearer ".length()).trim());
    }

    /** The account of the bearer token; an unknown token answers 401 Unauthorized. */
    public Data.Account account() {
        Data.Account account = user();
        if (account == null) {
            throw new Unauthorized();
        }
        return account;
    }

    public void addHeader(String name, String value) {
        exchange.getResponseHeaders().add(name, value);
    }

    /** Answers the object as JSON. */
    public void reply(Object value) throws IOException {
        replyRaw(200, "application/json; charset=utf-8", BackendServer.GSON.toJson(value).getBytes("UTF-8"));
    }

    /** Answers a JSON string, as the app's Callback<String> calls read one. */
    public void replyString(String value) throws IOException {
        reply((Object) value);
    }

    public void fail(int code, String reason, String jsonBody) throws IOException {
        replyRaw(code, "application/json; charset=utf-8", jsonBody.getBytes("UTF-8"));
    }

    public void replyRaw(int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
