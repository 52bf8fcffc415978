/*
 * Creates events as the user registered last, invites guests, and checks what each guest sees
 * through ContentFactory's mapping. Guests answer by joining, declining or leaving, and comments
 * are paged with the next key the server returns and fetched as new since a date. Calls.as
 * switches the current user between steps, and each query acts as whoever was set last.
 */
package com.belrivik.uptvlib.bdd.web.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Event;
import com.belrivik.uptvlib.bdd.web.content.Message;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

/** Events made as EvenementCreateActivity does, seen and answered as EventFragment reads them, commented as EventCommentFragment. */
@RunWith(RobolectricTestRunner.class)
public class EventsQueriesTest {

    private final Calls calls = new Calls();
    private final Context context = calls.context;

    @Test
    public void anEventOnAProgrammeIsSeenJoinedDeclinedAndLeftByItsGuests() throws Exception {
        // Registered last, a is the current user and so owns the event made below.
        Calls.Account b = calls.register("Paul");
        Calls.Account c = calls.register("Marc");
        Calls.Account a = calls.register("Léa");
        Date now = new Date();
        // Takes the first programme of the guide around now, mapped for this moment.
        Program programme = ContentFactory.mapJsonPrograms(calls.run(new QueryGetProgrammes(calls, context),
                StringUtils.FormatDateAddDay(now, 0, 0, 0), StringUtils.FormatDateAddDay(now, 1, 0, 1)), now).get(0);
        String eventId = newEvent(programme.getId(), b, c);

        calls.as(b);
        Event seen = event(b, eventId);
        // b has not answered yet, so the event is waiting.
        assertTrue(seen.isWaiting());
        assertEquals("Soirée télé", seen.getTitle());
        assertEquals(programme.getId(), seen.getProgram().getId());
        assertEquals(programme.getTitle(), seen.getProgram().getTitle());
        assertEquals(a.id, seen.getOwner().getUid());
        assertTrue(calls.run(new QueryPostEventJoin(calls, context), eventId).isSuccess());
        seen = event(b, eventId);
        assertFalse(seen.isWaiting());
        // After b joins, two users are going, with b at index 1.
        assertEquals(2, seen.getGoing().size());
        assertEquals(b.id, seen.getGoing().get(1).getUid());

        calls.as(c);
        assertTrue(calls.run(new QueryPostEventDecline(calls, context), eventId).isSuccess());
        // Having declined, c no longer finds the event in its list, and joining afterwards fails.
        assertNull(event(c, eventId));
        UptvBddInfo uninvited = calls.run(new QueryPostEventJoin(calls, context), eventId);
        assertFalse(uninvited.isSuccess());
        assertFalse(uninvited.getMessage().isEmpty());

        calls.as(b);
        // Leaving likewise drops the event from b's list.
        assertTrue(calls.run(new QueryPostEventLeave(calls, context), eventId).isSuccess());
        assertNull(event(b, eventId));
    }

    @Test
    public void commentsArePolledWithTheirNextKeyAndListedAsNew() throws Exception {
        Calls.Account b = calls.register("Paul");
        Calls.Account owner = calls.register("Léa");
        // An empty program id makes an event tied to no programme.
        String eventId = newEvent("", b);

        calls.as(b);
        UptvBddInfo posted = calls.run(new QueryPostEventComment(calls, context), eventId, "Je viens");
        assertEquals("Je viens", ContentFactory.mapJsonMessage(posted.getJSONObject("comment")).getContent());

        calls.as(owner);
        UptvBddInfo page = calls.run(new QueryGetEventComments(calls, context), eventId);
        ArrayList<Message> first = comments(page);
        assertEquals(1, first.size());
        // The full name joins the first name with the Testeur last name that Calls.register gives.
        assertEquals("Paul Testeur", first.get(0).getSender().getFullname());
        String next = page.getValue("next");
        // The next key is a path, and read right away it holds no newer comment.
        assertTrue(next, next.startsWith("/"));
        assertTrue(comments(calls.run(new QueryGetEventComments(calls, context), eventId, next)).isEmpty());

        assertTrue(calls.run(new QueryPostEventComment(calls, context), eventId, "Moi aussi").hasKey("comment"));
        calls.as(b);
        assertTrue(calls.run(new QueryPostEventComment(calls, context), eventId, "Et toi ?").hasKey("comment"));
        calls.as(owner);
        // The same key now returns both later comments in posting order.
        ArrayList<Message> polled = comments(calls.run(new QueryGetEventComments(calls, context), eventId, next));
        assertEquals(2, polled.size());
        assertEquals("Et toi ?", polled.get(1).getContent());
        // As the owner, only b's latest comment comes back since the first one's date, not the
        // owner's own Moi aussi.
        JSONArray fresh = calls.run(new QueryGetNewComments(calls, context), first.get(0).getDate()).getJSONArray("comments");
        assertEquals(1, fresh.length());
        assertEquals("Et toi ?", ContentFactory.mapJsonMessage(fresh.getJSONObject(0)).getContent());

        // An unknown event id fails with a non-empty message.
        UptvBddInfo unknown = calls.run(new QueryGetEventComments(calls, context), "inconnu");
        assertFalse(unknown.isSuccess());
        assertFalse(unknown.getMessage().isEmpty());
    }

    /** An event of the current user with these guests, as EvenementCreateActivity makes it. */
    private String newEvent(String programId, Calls.Account... guests) throws Exception {
        // The current user owns the event, and its guests are added in a second call.
        UptvBddInfo created = calls.run(new QueryPostEvent(calls, context), programId, "Soirée télé", "false", "");
        assertTrue(created.getMessage(), created.hasKey("eventId"));
        String eventId = created.getValue("eventId");
        assertTrue(calls.run(new QueryAddEventGuests(calls, context), eventId, guests(guests)).isSuccess());
        return eventId;
    }

    /**
     * Builds the body the guest call takes: {"list": [the guests' ids]}.
     */
    private static JSONObject guests(Calls.Account... guests) throws JSONException {
        JSONArray list = new JSONArray();
        for (Calls.Account guest : guests) list.put(guest.id);
        return new JSONObject().put("list", list);
    }

    /** The event as EventFragment maps the list for that user; null when it is not listed. */
    private Event event(Calls.Account user, String id) throws JSONException {
        // Mapping with the user's id gives the per-user state such as isWaiting.
        for (Event event : ContentFactory.mapJsonEvents(calls.run(new QueryGetEvenements(calls, context)), user.id)) {
            if (event.getId().equals(id)) return event;
        }
        return null;
    }

    private static ArrayList<Message> comments(UptvBddInfo page) throws JSONException {
        ArrayList<Message> list = new ArrayList<>();
        JSONArray comments = page.getJSONArray("comments");
        // Each comment object maps to a Message, keeping the server's order.
        for (int i = 0; i < comments.length(); i++) list.add(ContentFactory.mapJsonMessage(comments.getJSONObject(i)));
        return list;
    }
}
