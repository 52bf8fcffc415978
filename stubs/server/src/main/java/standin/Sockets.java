// Stand-in for the UpTV server: socket.io on port 5221 ('authentication' with a token, 'getLastMessages' of that user).
package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Sockets {

    private static final String UID = "uid";

    private final Store store;

    private Sockets(Store store) {
        this.store = store;
    }

    static void start(Store store, String host) {
        Sockets s = new Sockets(store);
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(5221);
        SocketIOServer io = new SocketIOServer(config);
        // {token} (or the token alone) -> authentication_res {success, user}
        io.addEventListener("authentication", Object.class, (client, data, ack) ->
                s.answer(client, ack, "authentication_res", s.authenticate(client, field(data, "token"))));
        // {} or {after} -> getLastMessages_res {success, messages}
        io.addEventListener("getLastMessages", Object.class, (client, data, ack) ->
                s.answer(client, ack, "getLastMessages_res", s.lastMessages(client.get(UID), field(data, "after"))));
        io.addDisconnectListener(client -> s.online(client, null));
        io.start();
    }

    private static String field(Object data, String key) {
        if (data instanceof Map) {
            Object v = ((Map<?, ?>) data).get(key);
            return v == null ? "" : v.toString();
        }
        return data == null || !key.equals("token") ? "" : data.toString();
    }

    private void answer(SocketIOClient client, AckRequest ack, String event, JSONObject out) {
        Map<String, Object> map = out.toMap();
        client.sendEvent(event, map);
        if (ack.isAckRequested()) ack.sendAckData(map);
    }

    private JSONObject authenticate(SocketIOClient client, String token) {
        synchronized (store) {
            Store.User u = store.signedIn(token);
            if (u == null) return fail("Token manquant ou invalide");
            online(client, u.id);
            return new JSONObject().put("success", true).put("user", store.userJson(u));
        }
    }

    /** Moves the client's connection count from the user it had to uid (none when null). */
    private void online(SocketIOClient client, String uid) {
        synchronized (store) {
            String before = client.get(UID);
            if (before != null) store.online.computeIfPresent(before, (k, n) -> n > 1 ? n - 1 : null);
            if (uid != null) {
                store.online.merge(uid, 1, Integer::sum);
                client.set(UID, uid);
            } else {
                client.del(UID);
            }
        }
    }

    /** The messages after a date in the user's threads, or else the latest message of each, oldest first. */
    private JSONObject lastMessages(String uid, String after) {
        if (uid == null) return fail("Non authentifié");
        synchronized (store) {
            List<Store.Msg> out = new ArrayList<>();
            try {
                long t = after.isEmpty() ? Long.MIN_VALUE : Store.parseDate(after);
                for (Store.Conv c : store.threads.values()) {
                    if (!c.participants.contains(uid) || c.messages.isEmpty()) continue;
                    if (after.isEmpty()) {
                        out.add(c.messages.get(c.messages.size() - 1));
                    } else {
                        for (Store.Msg m : c.messages) {
                            if (m.ts > t) out.add(m);
                        }
                    }
                }
            } catch (Http.Fail f) {
                return fail(f.getMessage());
            }
            out.sort(Comparator.comparingLong(m -> m.ts));
            JSONArray messages = new JSONArray();
            for (Store.Msg m : out) messages.put(store.msgJson(m));
            return new JSONObject().put("success", true).put("messages", messages);
        }
    }

    private static JSONObject fail(String message) {
        return new JSONObject().put("success", false).put("message", message);
    }
}
