/*
 * Stand-in replacement for the forms server (stubs/server): one HTTP request and its reply, over
 * the JDK's HttpExchange: path segments, query and form fields, headers, JSON and error answers.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Req {

    static final String JSON_TYPE = "application/json; charset=UTF-8";

    final HttpExchange mExchange;
    final String mMethod;
    final List<String> mSegments = new ArrayList<>();
    final Map<String, String> mQuery;
    private Map<String, String> mForm;
    private boolean mAnswered;

    Req(HttpExchange exchange) {
        mExchange = exchange;
        mMethod = exchange.getRequestMethod().toUpperCase();
        for (String part : exchange.getRequestURI().getRawPath().replaceFirst("^/", "").split("/", -1)) {
            mSegments.add(decode(part.replace("+", "%2B")));
        }
        mQuery = parseForm(exchange.getRequestURI().getRawQuery());
    }

    String segment(int index) {
        return index < mSegments.size() ? mSegments.get(index) : null;
    }

    String header(String name) {
        return mExchange.getRequestHeaders().getFirst(name);
    }

    /** A field of the application/x-www-form-urlencoded body. */
    String field(String name) throws IOException {
        return form().get(name);
    }

    Map<String, String> form() throws IOException {
        if (mForm == null) {
            mForm = parseForm(new String(readBody(mExchange.getRequestBody()), StandardCharsets.UTF_8));
        }
        return mForm;
    }

    boolean isAnswered() {
        return mAnswered;
    }

    void json(int status, JsonElement body) throws IOException {
        send(status, JSON_TYPE, Store.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** An error as the app parses it: {"type": "...", "message": "..."}. */
    void error(int status, String type, String message) throws IOException {
        json(status, Store.obj("type", type, "message", message));
    }

    /** A 2xx answer without content, for the calls whose reply the app does not read. */
    void noContent() throws IOException {
        send(204, null, new byte[0]);
    }

    void redirect(String location) throws IOException {
        mExchange.getResponseHeaders().set("Location", location);
        send(302, null, new byte[0]);
    }

    void send(int status, String contentType, byte[] body) throws IOException {
        mAnswered = true;
        if (contentType != null) {
            mExchange.getResponseHeaders().set("Content-Type", contentType);
        }
        mExchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = mExchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    static String htmlEscape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
