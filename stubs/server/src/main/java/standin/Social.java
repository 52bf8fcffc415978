// Stand-in for the UpTV server: friends, threads and messages, events and comments, cast pictures and pushes.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Social {

    private final StandInServer s;
    private final Store store;

    private Social(StandInServer s) {
        this.s = s;
        this.store = s.store;
    }

    static void routes(StandInServer s) {
        Social x = new Social(s);
        x.friends();
        x.threads();
        x.events();
        x.castAndPush();
    }

    // ------------------------------------------------------------------------------------------ friends

    private void friends() {
        s.on("GET", "/api/friends", true, r -> new JSONObject().put("friends", users(me(r).friends)));
        s.on("GET", "/api/friends/requests", true, r -> new JSONObject().put("requests", users(me(r).requests)));
        // {"id": userId}: accepts that user's request, or else asks that user.
        s.on("POST", "/api/friends/requests", true, r -> {
            Store.User me = me(r), other = store.user(required(r, "id"));
            if (other == me) throw new Http.Fail(400, "Vous ne pouvez pas vous ajouter vous-même");
            if (me.requests.remove(other.id) || me.friends.contains(other.id)) {
                other.requests.remove(me.id);
                me.friends.add(other.id);
                other.friends.add(me.id);
                return new JSONObject().put("state", "friends");
            }
            other.requests.add(me.id);
            return new JSONObject().put("state", "requested");
        });
        // Declines a request, takes back one's own, or removes a friend.
        s.on("DELETE", "/api/friends/([^/]+)", true, r -> {
            Store.User me = me(r), other = store.user(r.arg(1));
            boolean done = me.requests.remove(other.id) | other.requests.remove(me.id)
                    | me.friends.remove(other.id) | other.friends.remove(me.id);
            if (!done) throw new Http.Fail(404, "Aucune demande ni amitié avec cet utilisateur");
            return new JSONObject();
        });
    }

    // ------------------------------------------------------------------------------------------ threads

    private void threads() {
        s.on("GET", "/api/messages", true, r -> {
            long after = r.param("after").isEmpty() ? Long.MIN_VALUE : Store.parseDate(r.param("after"));
            boolean full = r.param("full").equals("true");
            List<Store.Conv> mine = new ArrayList<>();
            for (Store.Conv c : store.threads.values()) {
                if (c.participants.contains(r.uid) && c.last() > after) mine.add(c);
            }
            mine.sort(Comparator.comparingLong(Store.Conv::last).reversed());
            JSONArray threads = new JSONArray();
            for (Store.Conv c : mine) {
                JSONObject o = Store.convJson(c);
                if (full) o.put("messages", messages(c.messages, Long.MIN_VALUE, null));
                threads.put(o);
            }
            return new JSONObject().put("threads", threads);
        });
        s.on("GET", "/api/messages/new", true, r -> {
            long after = Store.parseDate(required(r, "after"));
            JSONArray out = new JSONArray();
            for (Store.Conv c : store.threads.values()) {
                if (c.participants.contains(r.uid)) out.putAll(messages(c.messages, after, r.uid));
            }
            return new JSONObject().put("messages", out);
        });
        s.on("GET", "/api/messages/([^/]+)", true, r -> {
            Store.Conv c = thread(r);
            return store.page(c.messages, r, "messages", "api/messages/" + c.id);
        });
        s.on("DELETE", "/api/messages/([^/]+)", true, r -> {
            Store.Conv c = thread(r);
            if (c.open) throw new Http.Fail(403, "Ce fil ne peut pas être supprimé");
            store.threads.remove(c.id);
            return new JSONObject();
        });
        // {"participants": [userIds], "threadName": "..."}: the caller joins them.
        s.on("POST", "/api/messages", true, r -> {
            Store.Conv c = new Store.Conv();
            c.id = store.newId();
            c.creator = r.uid;
            c.created = store.now();
            c.name = r.param("threadName");
            c.participants.add(r.uid);
            for (String id : known(r.ids("participants"))) {
                if (!c.participants.contains(id)) c.participants.add(id);
            }
            if (c.participants.size() < 2) throw new Http.Fail(400, "Choisissez au moins un participant");
            store.threads.put(c.id, c);
            return new JSONObject().put("thread", Store.convJson(c));
        });
        s.on("POST", "/api/messages/([^/]+)/join", true, r -> {
            Store.Conv c = thread(r);
            if (c.open) throw new Http.Fail(403, "Ce fil est ouvert à tous");
            for (String id : known(r.ids("list"))) {
                if (!c.participants.contains(id)) c.participants.add(id);
            }
            return new JSONObject().put("thread", Store.convJson(c));
        });
        s.on("POST", "/api/messages/audio/([^/]+)", true, r -> media(r, "audio", "wav"));
        s.on("POST", "/api/messages/video/([^/]+)", true, r -> media(r, "video", "mp4"));
        // Text (content), and with a multipart body one message per picture (parts named image).
        s.on("POST", "/api/messages/([^/]+)", true, r -> {
            Store.Conv c = thread(r);
            List<Http.Part> pictures = parts(r, "image");
            String content = r.param("content");
            if (content.trim().isEmpty() && pictures.isEmpty()) throw new Http.Fail(400, "Message vide");
            JSONArray ids = new JSONArray();
            int i = 0;
            do {
                Store.Msg m = message(c.messages, r.uid, i == 0 ? content : "");
                m.thread = c.id;
                if (i < pictures.size()) m.image = s.save("pics", pictures.get(i), "jpg");
                ids.put(m.id);
            } while (++i < pictures.size());
            return new JSONObject().put("messageId", ids.getString(ids.length() - 1)).put("messageIds", ids);
        });
    }

    private JSONObject media(Http.Req r, String kind, String ext) throws Exception {
        Store.Conv c = thread(r);
        List<Http.Part> files = parts(r, kind);
        if (files.isEmpty()) throw new Http.Fail(400, "Fichier \"" + kind + "\" manquant");
        Store.Msg m = message(c.messages, r.uid, r.param("content"));
        m.thread = c.id;
        if (kind.equals("audio")) m.audio = s.save("audio", files.get(0), ext);
        else m.video = s.save("video", files.get(0), ext);
        return new JSONObject().put("messageId", m.id);
    }

    /** A new message of the sender, added to a thread's messages or an event's comments. */
    private Store.Msg message(List<Store.Msg> list, String sender, String content) {
        Store.Msg m = new Store.Msg();
        m.id = store.newId();
        m.sender = sender;
        m.content = content;
        m.ts = store.now();
        list.add(m);
        return m;
    }

    /** The thread of the path, which the caller takes part in (or the open quiz thread). */
    private Store.Conv thread(Http.Req r) throws Http.Fail {
        Store.Conv c = store.threads.get(r.arg(1));
        if (c == null) throw new Http.Fail(404, "Conversation inconnue");
        if (!c.open && !c.participants.contains(r.uid)) throw new Http.Fail(403, "Vous ne participez pas à cette conversation");
        return c;
    }

    // ------------------------------------------------------------------------------------------ events

    private void events() {
        s.on("GET", "/api/events", true, r -> {
            JSONArray events = new JSONArray();
            for (Store.Event e : store.events.values()) {
                if (e.sees(r.uid)) events.put(eventJson(e, r.uid));
            }
            return new JSONObject().put("events", events);
        });
        s.on("POST", "/api/events", true, r -> {
            Store.Event e = new Store.Event();
            e.title = required(r, "title").trim();
            e.program = r.param("programId");
            if (!e.program.isEmpty() && s.guide.program(e.program) == null) throw new Http.Fail(404, "Programme inconnu");
            e.id = store.newId();
            e.alarm = r.param("alarm");
            e.alarmDate = r.param("alarmDate");
            e.owner = r.uid;
            e.going.add(r.uid);
            store.events.put(e.id, e);
            return new JSONObject().put("eventId", e.id).put("event", eventJson(e, r.uid));
        });
        s.on("GET", "/api/events/new", true, r -> {
            long after = Store.parseDate(required(r, "after"));
            JSONArray out = new JSONArray();
            for (Store.Event e : store.events.values()) {
                if (e.sees(r.uid)) out.putAll(messages(e.comments, after, r.uid));
            }
            return new JSONObject().put("comments", out);
        });
        s.on("POST", "/api/events/([^/]+)/guests", true, r -> {
            Store.Event e = event(r);
            if (!e.going.contains(r.uid)) throw new Http.Fail(403, "Seuls les participants peuvent inviter");
            for (String id : known(r.ids("list"))) {
                if (!e.going.contains(id)) e.invited.add(id);
            }
            return new JSONObject().put("event", eventJson(e, r.uid));
        });
        s.on("POST", "/api/events/([^/]+)/join", true, r -> {
            Store.Event e = event(r);
            if (!e.invited.remove(r.uid) && !e.going.contains(r.uid)) throw new Http.Fail(403, "Vous n'êtes pas invité");
            e.going.add(r.uid);
            return new JSONObject().put("event", eventJson(e, r.uid));
        });
        s.on("POST", "/api/events/([^/]+)/decline", true, r -> {
            Store.Event e = event(r);
            if (!e.invited.remove(r.uid)) throw new Http.Fail(403, "Aucune invitation à décliner");
            return new JSONObject();
        });
        // A guest leaves; the owner leaving ends the event.
        s.on("POST", "/api/events/([^/]+)/leave", true, r -> {
            Store.Event e = event(r);
            if (e.owner.equals(r.uid)) store.events.remove(e.id);
            e.going.remove(r.uid);
            e.invited.remove(r.uid);
            return new JSONObject().put("deleted", !store.events.containsKey(e.id));
        });
        s.on("GET", "/api/events/([^/]+)/comments", true, r -> {
            Store.Event e = event(r);
            return store.page(e.comments, r, "comments", "/api/events/" + e.id + "/comments");
        });
        s.on("POST", "/api/events/([^/]+)/comments", true, r -> {
            Store.Event e = event(r);
            if (r.param("comment").trim().isEmpty()) throw new Http.Fail(400, "Commentaire vide");
            Store.Msg m = message(e.comments, r.uid, r.param("comment"));
            m.event = e.id;
            return new JSONObject().put("comment", store.msgJson(m));
        });
    }

    private Store.Event event(Http.Req r) throws Http.Fail {
        Store.Event e = store.events.get(r.arg(1));
        if (e == null) throw new Http.Fail(404, "Événement inconnu");
        if (!e.sees(r.uid)) throw new Http.Fail(403, "Vous n'êtes pas invité à cet événement");
        return e;
    }

    /** Program (when there is one), owner, invited ids, going users, and the caller's state: owner, going or invited. */
    private JSONObject eventJson(Store.Event e, String uid) {
        JSONObject o = new JSONObject()
                .put("_id", e.id)
                .put("title", e.title)
                .put("alarm", e.alarm)
                .put("alarmDate", e.alarmDate)
                .put("owner", store.userJson(store.users.get(e.owner)))
                .put("invited", new JSONArray(e.invited))
                .put("going", users(e.going))
                .put("state", e.owner.equals(uid) ? "owner" : e.going.contains(uid) ? "going" : "invited");
        if (!e.program.isEmpty()) o.put("program", s.guide.program(e.program));
        return o;
    }

    // ------------------------------------------------------------------------------------------ cast, push

    private void castAndPush() {
        s.on("POST", "/api/cast/([A-Za-z0-9_-][A-Za-z0-9._-]*)", true, r -> {
            List<Http.Part> files = parts(r, "image");
            if (files.isEmpty()) throw new Http.Fail(400, "Image manquante");
            JSONArray urls = new JSONArray();
            for (Http.Part p : files) {
                String name = s.save("cast/" + r.arg(1), p, "jpg");
                urls.put(s.base + "/cast/" + r.arg(1) + "/" + name);
            }
            return new JSONObject().put("urls", urls).put("url", urls.getString(0));
        });
        // FCM_Notifier's push, kept as received.
        s.on("POST", "/fcm/send", false, r -> {
            // FCM also accepts a message addressed by registration_ids or condition instead of to,
            // but here a missing to always gives a 400.
            if (r.param("to").isEmpty()) throw new Http.Fail(400, "Destinataire \"to\" manquant");
            store.pushes.add(new JSONObject(r.body.toString()).put("receivedAt", Store.date(System.currentTimeMillis())));
            // FCM answers with multicast_id, success and failure counts and per-message results.
            // This gives an empty object, to which handle adds success as the boolean true.
            return new JSONObject();
        });
        s.on("GET", "/fcm/sent", false, r -> {
            JSONArray pushes = new JSONArray();
            for (JSONObject p : store.pushes) {
                if (r.param("to").isEmpty() || r.param("to").equals(p.optString("to"))) pushes.put(p);
            }
            return new JSONObject().put("pushes", pushes);
        });
    }

    // ------------------------------------------------------------------------------------------ helpers

    private Store.User me(Http.Req r) {
        return store.users.get(r.uid);
    }

    /** The ids, once each is known to be a user's. */
    private List<String> known(List<String> ids) throws Http.Fail {
        for (String id : ids) store.user(id);
        return ids;
    }

    private JSONArray users(Iterable<String> ids) {
        JSONArray out = new JSONArray();
        for (String id : ids) out.put(store.userJson(store.users.get(id)));
        return out;
    }

    /** Messages after a time, leaving out those of one sender (none if null). */
    private JSONArray messages(List<Store.Msg> list, long after, String notFrom) {
        JSONArray out = new JSONArray();
        for (Store.Msg m : list) {
            if (m.ts > after && !m.sender.equals(notFrom)) out.put(store.msgJson(m));
        }
        return out;
    }

    private static List<Http.Part> parts(Http.Req r, String field) {
        List<Http.Part> out = new ArrayList<>();
        for (Http.Part p : r.files) {
            if (p.field.equals(field)) out.add(p);
        }
        return out;
    }

    private static String required(Http.Req r, String name) throws Http.Fail {
        String v = r.param(name);
        if (v.trim().isEmpty()) throw new Http.Fail(400, "Paramètre \"" + name + "\" manquant");
        return v;
    }
}
