// Stand-in for the UpTV server: reads a request (query, form, JSON or multipart body, token) and writes JSON or file answers.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class Http {

    /** An error answer: {success:false, message} with this HTTP status. */
    static final class Fail extends Exception {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A file part of a multipart body. */
    static final class Part {
        final String field, filename, type;
        final byte[] data;

        Part(String field, String filename, String type, byte[] data) {
            this.field = field;
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    /** One request: path captures, query, body fields (form, JSON or multipart text parts), files, caller. */
    static final class Req {
        final Map<String, String> query = new HashMap<>();
        JSONObject body = new JSONObject();
        final List<Part> files = new ArrayList<>();
        String token = "";
        String uid;
        Matcher path;

        String arg(int i) {
            return path.group(i);
        }

        /** A body field, else a query parameter, else "". */
        String param(String name) {
            if (body.has(name) && !body.isNull(name)) return body.get(name).toString();
            String q = query.get(name);
            return q == null ? "" : q;
        }

        /** A list of ids sent as a JSON array (or as the text of one). */
        List<String> ids(String name) throws Fail {
            JSONArray a = body.optJSONArray(name);
            String s = param(name).trim();
            if (a == null && s.startsWith("[")) a = new JSONArray(s);
            if (a == null) throw new Fail(400, "Liste \"" + name + "\" manquante");
            List<String> out = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) out.add(a.get(i).toString());
            return out;
        }
    }

    static Req read(HttpExchange ex) throws IOException, Fail {
        Req r = new Req();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            // A '+' in a query is kept as is: dates with a zone such as +01:00 come unencoded.
            parseForm(raw.replace("+", "%2B"), r.query);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            r.token = auth.substring(7).trim();
        } else if (r.query.containsKey("access_token")) {
            r.token = r.query.get("access_token");
        }
        byte[] data = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase(Locale.ROOT);
        try {
            if (type.startsWith("multipart/")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
                if (!m.find()) throw new Fail(400, "Multipart sans boundary");
                multipart(data, m.group(1), r);
            } else if (type.contains("json")) {
                String s = new String(data, StandardCharsets.UTF_8).trim();
                if (!s.isEmpty()) r.body = new JSONObject(s);
            } else if (data.length > 0) {
                Map<String, String> form = new HashMap<>();
                parseForm(new String(data, StandardCharsets.UTF_8), form);
                r.body = new JSONObject(form);
            }
        } catch (org.json.JSONException | IllegalArgumentException e) {
            throw new Fail(400, "Corps de requête illisible");
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Parts between "--boundary" lines; line ends may be CRLF or LF. */
    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<>();
        for (int i = indexOf(b, dash, 0); i >= 0; i = indexOf(b, dash, i + dash.length)) {
            if (i == 0 || b[i - 1] == '\n') marks.add(i);
        }
        Pattern name = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
        Pattern file = Pattern.compile("(?i)filename=\"([^\"]*)\"");
        Pattern ctype = Pattern.compile("(?im)^content-type:\\s*(\\S+)");
        for (int k = 0; k + 1 < marks.size(); k++) {
            int start = indexOf(b, new byte[]{'\n'}, marks.get(k)) + 1;
            int end = marks.get(k + 1) - 1;
            if (end > start && b[end - 1] == '\r') end--;
            int head = indexOf(b, new byte[]{'\n', '\n'}, start), skip = 2;
            int crlf = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (crlf >= 0 && (head < 0 || crlf < head)) {
                head = crlf;
                skip = 4;
            }
            if (start <= 0 || head < 0 || head + skip > end) continue;
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, head + skip, end);
            Matcher n = name.matcher(headers.replace("\r", "").replace("\n", ";"));
            Matcher f = file.matcher(headers);
            Matcher t = ctype.matcher(headers.replace("\r", ""));
            if (!n.find()) continue;
            if (f.find()) {
                r.files.add(new Part(n.group(1), f.group(1), t.find() ? t.group(1) : "", data));
            } else {
                r.body.put(n.group(1), new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (b[i + j] != p[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static void json(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : data.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }

    static void file(HttpExchange ex, Path file) throws IOException {
        send(ex, 200, type(file.getFileName().toString()), Files.readAllBytes(file));
    }

    static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "bmp": return "image/bmp";
            case "wav": return "audio/wav";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "3gp": return "video/3gpp";
            case "mp4": return "video/mp4";
            case "webm": return "video/webm";
            default: return "application/octet-stream";
        }
    }
}
