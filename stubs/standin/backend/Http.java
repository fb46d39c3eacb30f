/*
 * Part of the stand-in for the vendor back-end (see StandInServer): the request / answer wrappers
 * around the JDK HTTP server's exchange.
 */
package standin.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

/** Request and answer types of the stand-in's HTTP side. */
final class Http {

    private Http() {
    }

    /** An error answer: HTTP status with {"error_id":..,"error_desc":..}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int errorId;

        ApiError(int status, int errorId, String desc) {
            super(desc);
            this.status = status;
            this.errorId = errorId;
        }

        Answer answer() {
            ObjectNode body = Json.obj();
            body.put("error_id", errorId);
            body.put("error_desc", getMessage());
            return Answer.json(status, body);
        }
    }

    static ApiError notFound(String what) {
        return new ApiError(404, 404, what);
    }

    static ApiError badRequest(String what) {
        return new ApiError(400, 1, what);
    }

    /** One request: method, decoded path segments, query, headers and body. */
    static final class Request {
        final String method;
        final String path;
        final List<String> segs = new ArrayList<String>();
        final Map<String, String> query = new LinkedHashMap<String, String>();
        final Headers headers;
        final byte[] body;
        private JsonNode json;
        private boolean jsonRead;
        private Map<String, String> form;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getRawPath();
            for (String s : path.split("/")) {
                if (s.length() > 0) {
                    segs.add(decode(s));
                }
            }
            parseForm(ex.getRequestURI().getRawQuery(), query);
            headers = ex.getRequestHeaders();
            body = readAll(ex.getRequestBody());
        }

        String seg(int i) {
            return i < segs.size() ? segs.get(i) : null;
        }

        int size() {
            return segs.size();
        }

        /** The body as text, in the charset the Content-Type names (UTF-8 when none). */
        String text() {
            String charset = "UTF-8";
            String type = headers.getFirst("Content-Type");
            if (type != null) {
                int i = type.toLowerCase().indexOf("charset=");
                if (i >= 0) {
                    charset = type.substring(i + 8).trim();
                    int semi = charset.indexOf(';');
                    if (semi >= 0) {
                        charset = charset.substring(0, semi).trim();
                    }
                    charset = charset.replace("\"", "");
                }
            }
            try {
                return new String(body, charset);
            } catch (UnsupportedEncodingException e) {
                return new String(body, java.nio.charset.StandardCharsets.UTF_8);
            }
        }

        /** The body parsed as JSON (whatever the Content-Type says), or null. */
        JsonNode json() {
            if (!jsonRead) {
                json = Json.parse(text());
                jsonRead = true;
            }
            return json;
        }

        /** The body as a JSON object (empty when it is none). */
        ObjectNode obj() {
            JsonNode j = json();
            return j instanceof ObjectNode ? (ObjectNode) j : Json.obj();
        }

        /** The body as form fields (application/x-www-form-urlencoded). */
        Map<String, String> form() {
            if (form == null) {
                form = new LinkedHashMap<String, String>();
                if (json() == null) {
                    parseForm(text(), form);
                }
            }
            return form;
        }

        /** A parameter from the JSON body, the form body or the query, in that order; "" if absent. */
        String param(String name) {
            ObjectNode o = obj();
            if (Json.has(o, name)) {
                return Json.text(o, name);
            }
            String v = form().get(name);
            if (v != null) {
                return v;
            }
            v = query.get(name);
            return v == null ? "" : v;
        }

        /**
         * The session token: the LKS value from a Cookie or Set-Cookie request header (the app's
         * interceptor sends the stored cookie under Set-Cookie), or such a header holding the value
         * alone.
         */
        String token() {
            String[] names = {"Cookie", "Set-Cookie", "Cookie2"};
            for (String name : names) {
                List<String> values = headers.get(name);
                if (values == null) {
                    continue;
                }
                for (String v : values) {
                    String t = lks(v);
                    if (t != null) {
                        return t;
                    }
                }
            }
            String q = query.get("LKS");
            return q == null || q.length() == 0 ? null : q;
        }

        private static String lks(String value) {
            if (value == null) {
                return null;
            }
            for (String part : value.split("[;,]")) {
                String p = part.trim();
                if (p.startsWith("LKS=")) {
                    String t = p.substring(4).trim();
                    return t.length() == 0 ? null : t;
                }
            }
            String v = value.trim();
            if (v.length() > 0 && v.indexOf('=') < 0 && v.indexOf(';') < 0 && v.indexOf(' ') < 0) {
                return v;
            }
            return null;
        }
    }

    /** One answer: status, content type, bytes and extra headers. */
    static final class Answer {
        final int status;
        final String type;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Answer(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Answer json(JsonNode node) {
            return json(200, node);
        }

        static Answer json(int status, JsonNode node) {
            return new Answer(status, "application/json; charset=UTF-8", utf8(Json.write(node)));
        }

        /** {"error_id":0,"error_desc":""}: the plain success answer. */
        static Answer ok() {
            return json(okBody());
        }

        static Answer html(String title, String bodyHtml) {
            String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                    + "<title>" + esc(title) + "</title></head>\n<body style=\"font-family:sans-serif\">\n<h2>"
                    + esc(title) + "</h2>\n" + bodyHtml + "\n</body></html>\n";
            return new Answer(200, "text/html; charset=UTF-8", utf8(page));
        }

        static Answer bytes(String type, byte[] data) {
            return new Answer(200, type, data);
        }

        Answer header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        void send(HttpExchange ex) throws IOException {
            Headers h = ex.getResponseHeaders();
            h.set("Content-Type", type);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                h.add(e.getKey(), e.getValue());
            }
            boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
            ex.sendResponseHeaders(status, head ? -1 : (bytes.length == 0 ? -1 : bytes.length));
            if (!head && bytes.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
            ex.close();
        }
    }

    static ObjectNode okBody() {
        ObjectNode o = Json.obj();
        o.put("error_id", 0);
        o.put("error_desc", "");
        return o;
    }

    static byte[] utf8(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.length() == 0) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
