// Stand-in for the UpTV server: the REST routes on ports 3001, 8082 and 80, answered from what the Store holds.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInServer {

    interface Handler {
        JSONObject run(Http.Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9._-]*");

    final Store store = new Store();
    final Path data, seed;
    final String base;
    final Guide guide;
    private final List<Route> routes = new ArrayList<>();

    StandInServer(Path data, Path seed, String base) throws IOException {
        this.data = data;
        this.seed = seed;
        this.base = base;
        for (String dir : new String[]{"avatar", "pics", "audio", "video", "cast"}) {
            Files.createDirectories(data.resolve(dir));
        }
        guide = new Guide(seed.resolve("programs.json"), base);
        accounts();
        tv();
        Social.routes(this);
    }

    void on(String method, String path, boolean auth, Handler handler) {
        routes.add(new Route(method, path, auth, handler));
    }

    // ------------------------------------------------------------------------------------------ accounts

    private void accounts() {
        on("POST", "/api/users", false, r -> {
            String email = r.param("email").trim(), password = r.param("password");
            if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new Http.Fail(400, "Email invalide");
            if (password.isEmpty()) throw new Http.Fail(400, "Mot de passe manquant");
            if (store.userByEmail(email) != null) throw new Http.Fail(409, "Cet email est déjà utilisé");
            Store.User u = new Store.User();
            u.id = store.newId();
            u.email = email;
            u.salt = store.newToken();
            u.hash = store.hash(u.salt, password);
            u.firstname = r.param("firstname").trim();
            u.lastname = r.param("lastname").trim();
            u.phone = r.param("phoneNumber").trim();
            u.birthday = r.param("birthday").trim();
            u.registered = u.lastSeen = System.currentTimeMillis();
            store.users.put(u.id, u);
            return token(u);
        });
        on("POST", "/api/auth/local", false, r -> {
            Store.User u = store.userByEmail(r.param("email"));
            if (u == null || !u.hash.equals(store.hash(u.salt, r.param("password")))) {
                throw new Http.Fail(401, "Email ou mot de passe incorrect");
            }
            u.lastSeen = System.currentTimeMillis();
            return token(u);
        });
        on("GET", "/api/users/([^/]+)", true, r ->
                new JSONObject().put("user", new JSONArray().put(store.userJson(store.user(r.arg(1))))));
        on("PUT", "/api/users/([^/]+)", true, r -> {
            Store.User u = self(r);
            if (r.body.has("firstname")) u.firstname = r.param("firstname").trim();
            if (r.body.has("lastname")) u.lastname = r.param("lastname").trim();
            return new JSONObject().put("user", new JSONArray().put(store.userJson(u)));
        });
        on("POST", "/api/users/([^/]+)/picture", true, r -> {
            Store.User u = self(r);
            u.picture = saveDataUrl(r.param("imageDataURL"), "");
            return new JSONObject().put("picturePath", u.picture);
        });
        on("POST", "/api/users/([^/]+)/thumbnail", true, r -> {
            Store.User u = self(r);
            u.thumbnail = saveDataUrl(r.param("thumbnailDataURL"), "-thumb");
            return new JSONObject().put("thumbnailPath", u.thumbnail);
        });
        on("POST", "/api/users/search", true, r -> {
            JSONArray users = new JSONArray();
            String email = r.param("email").trim().toLowerCase(Locale.ROOT), name = r.param("name").trim().toLowerCase(Locale.ROOT);
            for (Store.User u : store.users.values()) {
                boolean match = (!email.isEmpty() && u.email.toLowerCase(Locale.ROOT).contains(email))
                        || (!name.isEmpty() && (u.fullname() + " " + u.lastname + " " + u.firstname).toLowerCase(Locale.ROOT).contains(name));
                if (match && !u.id.equals(r.uid)) users.put(store.userJson(u));
            }
            return new JSONObject().put("users", users);
        });
    }

    // ------------------------------------------------------------------------------------------ TV data, date

    private void tv() {
        on("GET", "/api/tv/channels", true, r -> new JSONObject().put("channels", guide.channels()));
        on("GET", "/api/tv/programs", true, r -> {
            if (r.param("start").isEmpty() || r.param("stop").isEmpty()) throw new Http.Fail(400, "Paramètres start et stop requis");
            // Twelve hours more on each side: the app keeps the programmes of its own local day.
            long margin = 12 * 3600_000L;
            return new JSONObject().put("programs", guide.programs(Store.parseDate(r.param("start")) - margin, Store.parseDate(r.param("stop")) + margin));
        });
        on("GET", "/api/tv/programs/([^/]+)", true, r -> {
            JSONObject p = guide.program(r.arg(1));
            if (p == null) throw new Http.Fail(404, "Programme inconnu");
            return new JSONObject().put("program", p);
        });
        on("GET", "/api/datetime", false, r -> new JSONObject().put("datetime", Store.date(System.currentTimeMillis())));
    }

    private JSONObject token(Store.User u) {
        String token = store.newToken();
        store.tokens.put(token, u.id);
        return new JSONObject().put("token", token).put("userId", u.id);
    }

    /** The user named in the path, who must be the caller. */
    private Store.User self(Http.Req r) throws Http.Fail {
        Store.User u = store.user(r.arg(1));
        if (!u.id.equals(r.uid)) throw new Http.Fail(403, "Action réservée à l'utilisateur lui-même");
        return u;
    }

    // ------------------------------------------------------------------------------------------ serving

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if ((method.equals("GET") || method.equals("HEAD")) && serveFile(ex, path)) return;
            boolean known = false;
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (!m.matches()) continue;
                known = true;
                if (!route.method.equals(method)) continue;
                Http.Req r = Http.read(ex);
                r.path = m;
                JSONObject out;
                synchronized (store) {
                    if (route.auth) {
                        Store.User u = store.signedIn(r.token);
                        if (u == null) throw new Http.Fail(401, "Token manquant ou invalide");
                        r.uid = u.id;
                    }
                    out = route.handler.run(r);
                }
                if (!out.has("success")) out.put("success", true);
                Http.json(ex, 200, out);
                return;
            }
            throw new Http.Fail(known ? 405 : 404, known ? "Méthode non permise" : "Route inconnue : " + path);
        } catch (Http.Fail f) {
            Http.json(ex, f.status, new JSONObject().put("success", false).put("message", f.getMessage()).put("msg", f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            Http.json(ex, 500, new JSONObject().put("success", false).put("message", "Erreur du serveur : " + e).put("msg", "Erreur du serveur"));
        }
    }

    /** Uploaded and placeholder files; false when the path is no file path. */
    private boolean serveFile(HttpExchange ex, String path) throws IOException, Http.Fail {
        String[] p = path.substring(1).split("/");
        String name = p[p.length - 1];
        Path file = null;
        if (path.startsWith("/pics/avatar/") && p.length == 3) {
            file = name.equals("default.png") ? seed.resolve("default.png") : data.resolve("avatar").resolve(name);
        } else if (path.startsWith("/pics/original/")) {
            // The app builds both <server>/pics/original/<name> and <server>/<imagePath>; the file is its last segment.
            file = data.resolve("pics").resolve(name);
        } else if (path.startsWith("/audio/") && p.length == 2) {
            file = data.resolve("audio").resolve(name);
        } else if (path.startsWith("/video/") && p.length == 2) {
            file = data.resolve("video").resolve(name);
        } else if (path.startsWith("/cast/") && p.length == 3 && FILE_NAME.matcher(p[1]).matches()) {
            file = data.resolve("cast").resolve(p[1]).resolve(name);
        } else if (path.startsWith("/pics/programs/") && p.length == 3) {
            file = seed.resolve(name);
            if (!name.matches(".*\\.(png|jpg)")) throw new Http.Fail(404, "Fichier inconnu");
        } else if (path.equals("/uploads/preview.jpg")) {
            file = seed.resolve("preview.jpg");
        } else if (path.startsWith("/live/")) {
            int n = name.matches("\\d{1,2}") ? Integer.parseInt(name) : 0;
            if (p.length != 2 || n < 1 || n > 26) throw new Http.Fail(404, "Chaîne inconnue");
            Http.send(ex, 200, "video/mp4", ("UpTV live " + n).getBytes());
            return true;
        }
        if (file == null) return false;
        if (!FILE_NAME.matcher(name).matches() || !Files.isRegularFile(file)) throw new Http.Fail(404, "Fichier inconnu");
        Http.file(ex, file);
        return true;
    }

    /** Keeps an upload in data/<dir> under a new name with the extension of its file name or type. */
    String save(String dir, Http.Part part, String defaultExt) throws IOException {
        String ext = defaultExt;
        int dot = part.filename.lastIndexOf('.');
        if (dot >= 0 && part.filename.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
            ext = part.filename.substring(dot + 1).toLowerCase(Locale.ROOT);
        } else if (part.type.matches("(image|audio|video)/[a-z0-9]{1,5}")) {
            ext = part.type.substring(part.type.indexOf('/') + 1).replace("jpeg", "jpg").replace("mpeg", "mp3");
        }
        String name = store.newId() + "." + ext;
        Files.createDirectories(data.resolve(dir));
        Files.write(data.resolve(dir).resolve(name), part.data);
        return name;
    }

    /** Decodes a data URL (data:image/png;base64,...) into a file of data/avatar. */
    String saveDataUrl(String url, String suffix) throws IOException, Http.Fail {
        Matcher m = Pattern.compile("data:image/(png|jpeg|jpg|gif);base64,(.*)", Pattern.DOTALL).matcher(url.trim());
        if (!m.matches()) throw new Http.Fail(400, "Image attendue en data URL");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(m.group(2).replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            throw new Http.Fail(400, "Image illisible");
        }
        String name = store.newId() + suffix + "." + m.group(1).replace("jpeg", "jpg");
        Files.write(data.resolve("avatar").resolve(name), bytes);
        return name;
    }

    public static void main(String[] args) throws Exception {
        String dataDir = System.getProperty("standin.data");
        Path data = dataDir == null ? Files.createTempDirectory("uptv-standin") : Paths.get(dataDir);
        Path seed = Paths.get(System.getProperty("standin.seed", "stubs/server/seed"));
        StandInServer server = new StandInServer(data, seed, "http://tvserver.example:3001");
        InetAddress local = InetAddress.getLoopbackAddress();
        for (int port : new int[]{3001, 8082, 80}) {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(local, port), 50);
                http.createContext("/", server::handle);
                http.setExecutor(Executors.newCachedThreadPool());
                http.start();
                System.out.println("UpTV stand-in server: http on " + local.getHostAddress() + ":" + port);
            } catch (IOException e) {
                if (port != 80) throw e;
                System.out.println("UpTV stand-in server: port 80 not bound (" + e.getMessage() + "), no media.example preview");
            }
        }
        Sockets.start(server.store, local.getHostAddress());
        System.out.println("UpTV stand-in server: socket.io on " + local.getHostAddress() + ":5221");
        System.out.println("UpTV stand-in server: files in " + data.toAbsolutePath());
        Thread.currentThread().join();
    }
}
