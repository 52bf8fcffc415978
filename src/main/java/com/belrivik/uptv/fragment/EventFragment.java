package com.belrivik.uptv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrivik.uptv.R;
import com.belrivik.uptv.activity.EvenementCreateActivity;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.adapters.EventViewAdapter;
import com.belrivik.uptv.interfaces.OnEventListener;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Event;
import com.belrivik.uptvlib.bdd.web.query.QueryGetEvenements;
import com.belrivik.uptvlib.bdd.web.query.QueryPostEventDecline;
import com.belrivik.uptvlib.bdd.web.query.QueryPostEventJoin;
import com.belrivik.uptvlib.bdd.web.query.QueryPostEventLeave;
import com.belrivik.uptvlib.bdd.web.query.onEvents;

import java.util.ArrayList;

/**
 * The user's events: those they go to and the invitations still waiting (join or decline).
 * A row opens the event's comments; its delete button leaves the event.
 */
public class EventFragment extends Fragment implements OnEventListener, onEvents {

    private RecyclerView recyclerView;

    public EventFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event, container, false);
        recyclerView = rootView.findViewById(R.id.listEvents);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // An event without a programme (permanent): EvenementCreateActivity gets an empty bundle.
        rootView.findViewById(R.id.frag_event_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EvenementCreateActivity.class);
                intent.putExtra("bundle", new Bundle());
                startActivity(intent);
            }
        });
        return rootView;
    }

    /**
     * Reloads on every return, e.g. from the event creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        getEvents();
    }

    public void getEvents() {
        new QueryGetEvenements(this, getContext()).execute();
    }

    @Override
    public void onGetAllEvents(UptvBddInfo info) {
        // The answer may come after the fragment has been replaced.
        if (info == null || !isAdded()) {
            return;
        }
        try {
            if (info.isSuccess()) {
                String uid = ((HomeActivity) getActivity()).getUserUptv().getUid();
                ArrayList<Event> events = ContentFactory.mapJsonEvents(info, uid);
                recyclerView.setAdapter(new EventViewAdapter(events, this));
                showNotifiedEvent(events);
            } else {
                Toast.makeText(getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "La requête a échoué.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * HomeActivity is opened on an event's messages with param1 "event_msg" and the event id in
     * param2 (the remote's quick event): its comments are shown once, then the id is dropped.
     */
    private void showNotifiedEvent(ArrayList<Event> events) {
        Intent intent = getActivity().getIntent();
        String eventId = intent.getStringExtra("param2");
        if (eventId == null || !"event_msg".equals(intent.getStringExtra("param1"))) {
            return;
        }
        intent.removeExtra("param2");
        for (Event event : events) {
            if (event.getId().equals(eventId)) {
                ((HomeActivity) getActivity()).createAndShowEventCommentsFragment(event);
                return;
            }
        }
    }

    /**
     * The answer of join, decline and leave: the server's message when it failed, then the list
     * again.
     */
    private void onEventAction(UptvBddInfo info) {
        if (info == null || !isAdded()) {
            return;
        }
        if (!info.isSuccess()) {
            Toast.makeText(getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
        }
        getEvents();
    }

    @Override
    public void onJoinEvent(UptvBddInfo info) {
        onEventAction(info);
    }

    @Override
    public void onLeaveEvent(UptvBddInfo info) {
        onEventAction(info);
    }

    @Override
    public void onDeclineEvent(UptvBddInfo info) {
        onEventAction(info);
    }

    @Override
    public void onGetNewComments(UptvBddInfo info) {

    }

    @Override
    public void onEventSelect(Event event, View view) {
        ((HomeActivity) getActivity()).createAndShowEventCommentsFragment(event);
    }

    @Override
    public void onEventSuppr(Event event, View view) {
        new QueryPostEventLeave(this, getContext()).execute(event.getId());
    }

    @Override
    public void onEventAccept(Event event, View view) {
        new QueryPostEventJoin(this, getContext()).execute(event.getId());
    }

    @Override
    public void onEventDecline(Event event, View view) {
        new QueryPostEventDecline(this, getContext()).execute(event.getId());
    }
}
