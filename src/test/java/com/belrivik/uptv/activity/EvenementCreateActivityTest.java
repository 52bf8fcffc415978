/*
 * Drives one event creation through the screens a user passes: home and its guide, the first
 * programme's screen, the event form, the friend picker, then back down. Each screen that opens is
 * built while the one below is paused and stopped. Each result is handed back with Walk.handBack,
 * using the intent kept when the screen was started. The event is then checked twice: on the
 * server through a direct query, and on home's events screen.
 */
package com.belrivik.uptv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.SocialSteps;
import com.belrivik.uptv.Steps;
import com.belrivik.uptv.Walk;
import com.belrivik.uptvlib.Wait;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Event;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.bdd.web.query.Calls;
import com.belrivik.uptvlib.bdd.web.query.QueryGetEvenements;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EvenementCreateActivityTest {

    @Test
    public void anEventOnAProgrammeWithTwoFriendsIsSavedWithItsGuestsAndListed() throws Exception {
        ActivityController<HomeActivity> home = Walk.home();
        // The friends exist before the picker opens, and the picker's list is awaited at exactly
        // two rows.
        List<Calls.Account> friends = Walk.befriend("Paul", "Marc");
        // The guide's rows come from the programmes home has loaded, so the drawer entry is used
        // only once they are there.
        Wait.until(home.get()::getListProgrammes);
        Walk.guide(home.get());
        ActivityController<ProgrammeDetailActivity> detail = Walk.detail(home, 0);
        Program programme = detail.get().getSelectedProgramme();

        detail.get().findViewById(R.id.actvivit_detail_prog_btn_evt).performClick();
        // Kept to hand the form's result back to the detail screen at the end.
        Intent creation = Walk.started(detail.get());
        // The detail screen is paused and stopped as the form covers it, and home already is.
        detail.pause().stop();
        EvenementCreateActivity event = Steps.built(EvenementCreateActivity.class).get();
        // The form opens with the programme's title, which the next step replaces.
        assertEquals(programme.getTitle(), Steps.text(event, R.id.activity_evenement_title));
        Steps.type(event, R.id.activity_evenement_title, "Soirée " + programme.getTitle());

        // Guests picked among the friends.
        event.findViewById(R.id.activity_evenement_btn_friend).performClick();
        Intent picking = Walk.started(event);
        FriendsActivity picker = Steps.built(FriendsActivity.class).get();
        RecyclerView list = picker.findViewById(R.id.listFriends);
        // Rows come in through posted work, so the looper's clock is run until both friends are
        // listed; the next two lines tap exactly two rows.
        Walk.until(() -> list.getChildCount() == 2 ? true : null);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_valider));
        // Nothing delivers the picker's result here, so it is handed to the form explicitly.
        Walk.handBack(event, picking, picker);
        String guests = Steps.text(event, R.id.activity_evenement_participants);
        // The order of the two guests is not fixed, so either order passes.
        assertTrue(guests, guests.equals("Paul, Marc") || guests.equals("Marc, Paul"));

        event.findViewById(R.id.activity_evt_prog_validate).performClick();
        // The form's result code and data are read only once it has finished.
        Wait.until(() -> event.isFinishing() ? true : null);
        Walk.handBack(detail.get(), creation, event);
        assertEquals("Événement créé", ShadowToast.getTextOfLatestToast());
        // The detail screen closes itself on the form's result, so home is brought back by hand.
        assertTrue(detail.get().isFinishing());
        home.start().resume();

        // On the server, with its guests; on the events screen.
        Calls calls = new Calls();
        // Queried straight from the server with a new Calls, not through the app's screens.
        UptvBddInfo listed = calls.run(new QueryGetEvenements(calls, calls.context));
        List<Event> events = ContentFactory.mapJsonEvents(listed, "");
        assertEquals(1, events.size());
        assertEquals(programme.getId(), events.get(0).getProgram().getId());
        // Compared as sets, so the order in which the server lists the guests does not matter.
        assertEquals(Set.of(friends.get(0).id, friends.get(1).id), Set.copyOf(invited(listed)));
        ((NavigationView) home.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_evenements, 0);
        // The events screen fills its list through posted work, hence the wait for one row.
        RecyclerView shown = Walk.until(() -> {
            RecyclerView screen = home.get().findViewById(R.id.listEvents);
            return screen != null && screen.getChildCount() == 1 ? screen : null;
        });
        assertEquals("Soirée " + programme.getTitle(), SocialSteps.text(shown.getChildAt(0), R.id.frag_prog_title));
    }

    /** The guests of the user's only event, as the server lists them. */
    private static List<String> invited(UptvBddInfo listed) throws Exception {
        // Only the first event is read; the test has asserted just before that there is exactly
        // one.
        JSONArray ids = listed.getJSONArray("events").getJSONObject(0).getJSONArray("invited");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) list.add(ids.getString(i));
        return list;
    }
}
