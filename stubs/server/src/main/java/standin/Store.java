// Stand-in for the UpTV server: what it holds in memory (accounts, tokens, friends, threads, messages, events, pushes) and its JSON forms.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all server state in memory, in insertion-ordered maps keyed by id, and renders it as the
 * JSON the app reads. A token maps to a user id, and signedIn resolves it and stamps lastSeen. Ids
 * come from newId and timestamps from now. A message list is cut by page into slices of 20 by
 * comparing timestamps with the before or after value. The constructor creates the quiz thread
 * open and empty. Passwords are kept as a SHA-256 hex digest of salt followed by password.
 */
final class Store {

    /** The quiz thread that the app names by its id: open to every user. */
    static final String QUIZ_THREAD_ID = "5b053b1ba6a74f786c88f4e6";

    static final class User {
        String id, email, salt, hash, firstname, lastname, phone, birthday;
        String picture, thumbnail;
        long registered, lastSeen;
        final Set<String> friends = new LinkedHashSet<>();
        /** Users who asked this one to be friends. */
        final Set<String> requests = new LinkedHashSet<>();

        String fullname() {
            return (firstname + " " + lastname).trim();
        }
    }

    /** A message of a thread or a comment of an event. */
    static final class Msg {
        String id, sender, content = "", audio, video, image, thread, event;
        long ts;
    }

    static final class Conv {
        String id, name = "", creator = "";
        boolean open;
        long created;
        final List<String> participants = new ArrayList<>();
        final List<Msg> messages = new ArrayList<>();

        long last() {
            return messages.isEmpty() ? created : messages.get(messages.size() - 1).ts;
        }
    }

    static final class Event {
        String id, title, alarm, alarmDate, program, owner;
        final Set<String> invited = new LinkedHashSet<>();
        final Set<String> going = new LinkedHashSet<>();
        final List<Msg> comments = new ArrayList<>();

        boolean sees(String uid) {
            return owner.equals(uid) || invited.contains(uid) || going.contains(uid);
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Conv> threads = new LinkedHashMap<>();
    final Map<String, Event> events = new LinkedHashMap<>();
    final List<JSONObject> pushes = new ArrayList<>();
    /** Open socket.io connections per user. */
    final Map<String, Integer> online = new HashMap<>();

    private final SecureRandom random = new SecureRandom();
    private long lastTs, counter;

    Store() {
        Conv quiz = new Conv();
        quiz.id = QUIZ_THREAD_ID;
        quiz.name = "Quizz";
        quiz.open = true;
        quiz.created = now();
        threads.put(quiz.id, quiz);
    }

    /** Strictly increasing milliseconds, so that every message has its own timestamp for paging. */
    long now() {
        lastTs = Math.max(System.currentTimeMillis(), lastTs + 1);
        return lastTs;
    }

    /** A 24-hex id: seconds then a counter. */
    String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++counter);
    }

    String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(md.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    /** The user a token signs in, seen now; null for an unknown token. */
    User signedIn(String token) {
        String uid = tokens.get(token);
        if (uid == null) return null;
        User u = users.get(uid);
        u.lastSeen = System.currentTimeMillis();
        return u;
    }

    User user(String id) throws Http.Fail {
        User u = users.get(id);
        if (u == null) throw new Http.Fail(404, "Utilisateur inconnu");
        return u;
    }

    // ---------------------------------------------------------------- dates

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    static String date(long ms) {
        return DATE.format(Instant.ofEpochMilli(ms));
    }

    /** Epoch milliseconds if all digits, else an ISO-8601 date-time (fraction and zone optional, no zone = UTC) or date. */
    static long parseDate(String s) throws Http.Fail {
        s = s.trim();
        try {
            if (s.matches("\\d+")) return Long.parseLong(s);
            if (s.length() > 10 && s.charAt(10) == ' ') s = s.substring(0, 10) + 'T' + s.substring(11);
            if (s.length() == 10) return LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parseBest(s, OffsetDateTime::from, LocalDateTime::from);
            if (t instanceof OffsetDateTime) return ((OffsetDateTime) t).toInstant().toEpochMilli();
            return ((LocalDateTime) t).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            throw new Http.Fail(400, "Date invalide : " + s);
        }
    }

    // ---------------------------------------------------------------- JSON

    static JSONObject name(User u) {
        return new JSONObject().put("firstname", u.firstname).put("lastname", u.lastname);
    }

    /** Every key the app's friend, user and sender mappers read. */
    JSONObject userJson(User u) {
        return new JSONObject()
                .put("_id", u.id)
                .put("email", u.email)
                .put("name", name(u))
                .put("fullname", u.fullname())
                .put("picturePath", u.picture == null ? "default.png" : u.picture)
                .put("thumbnailPath", u.thumbnail == null ? "default.png" : u.thumbnail)
                .put("phoneNumber", u.phone)
                .put("birthday", u.birthday)
                .put("friends", new JSONArray(u.friends))
                .put("stateConnection", online.containsKey(u.id) ? "online" : "offline")
                .put("lastDateConnection", date(u.lastSeen))
                .put("registered", date(u.registered))
                .put("changeToken", "");
    }

    JSONObject msgJson(Msg m) {
        User s = users.get(m.sender);
        JSONObject sender = new JSONObject().put("_id", s.id).put("name", name(s)).put("fullname", s.fullname())
                .put("picturePath", s.picture == null ? "default.png" : s.picture);
        JSONObject o = new JSONObject()
                .put("_id", m.id)
                .put("date", date(m.ts))
                .put("timestamp", String.valueOf(m.ts))
                .put("sender", sender)
                .put("content", m.content);
        if (m.thread != null) o.put("threadId", m.thread);
        if (m.event != null) o.put("eventId", m.event);
        if (m.audio != null) o.put("audioPath", m.audio);
        if (m.video != null) o.put("videoPath", m.video);
        if (m.image != null) {
            // One stored picture, served for every size at <server>/pics/original/<name> (ports 3001 and 8082).
            String p = "pics/original/" + m.image;
            o.put("imagePath", p).put("mobilePic", p).put("smallPic", p).put("mediumPic", p).put("largePic", p);
        }
        return o;
    }

    static JSONObject convJson(Conv c) {
        return new JSONObject()
                .put("_id", c.id)
                .put("participants", new JSONArray(c.participants))
                .put("threadName", c.name)
                .put("lastMessageDate", date(c.last()))
                .put("creator", c.creator);
    }

    /**
     * One page of a message list, oldest first: the last 20 (or the 20 before / after a timestamp), with
     * previous (older page) when older ones exist and next (what comes after the newest) when the page is not empty.
     */
    JSONObject page(List<Msg> all, Http.Req r, String key, String base) throws Http.Fail {
        final int size = 20;
        List<Msg> sel = new ArrayList<>();
        if (!r.param("after").isEmpty()) {
            long t = parseDate(r.param("after"));
            for (Msg m : all) {
                if (m.ts > t && sel.size() < size) sel.add(m);
            }
        } else {
            long t = r.param("before").isEmpty() ? Long.MAX_VALUE : parseDate(r.param("before"));
            for (Msg m : all) {
                if (m.ts < t) sel.add(m);
            }
            sel = new ArrayList<>(sel.subList(Math.max(0, sel.size() - size), sel.size()));
        }
        JSONArray list = new JSONArray();
        for (Msg m : sel) list.put(msgJson(m));
        JSONObject o = new JSONObject().put(key, list);
        if (!sel.isEmpty()) {
            long first = sel.get(0).ts;
            if (!all.isEmpty() && all.get(0).ts < first) o.put("previous", base + "?before=" + first);
            o.put("next", base + "?after=" + sel.get(sel.size() - 1).ts);
        }
        return o;
    }
}
