/*
 * Shows the user's conversations and starts new ones. The adapter is built once on the in-memory
 * user taken from HomeActivity, and each resume runs QueryGetConversations, whose answer replaces
 * that user's threads and refreshes the same adapter. A new conversation goes through
 * FriendsActivity; the friends chosen there reach createNewThread, which posts the thread, and
 * onNewConversation opens it. Deleting a row posts QueryDeleteMailBox, and onDeleteConversation
 * reloads the list.
 */
package com.belrivik.uptv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrivik.uptv.R;
import com.belrivik.uptv.activity.FriendsActivity;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.adapters.MailBoxViewAdapter;
import com.belrivik.uptv.interfaces.OnMailBoxListener;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Friend;
import com.belrivik.uptvlib.bdd.web.content.KeysJSON;
import com.belrivik.uptvlib.bdd.web.content.Thread;
import com.belrivik.uptvlib.bdd.web.content.User;
import com.belrivik.uptvlib.bdd.web.query.QueryDeleteMailBox;
import com.belrivik.uptvlib.bdd.web.query.QueryGetConversations;
import com.belrivik.uptvlib.bdd.web.query.QueryPostThread;
import com.belrivik.uptvlib.bdd.web.query.onConversation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mailbox: the user's conversations (threads), opened or deleted from their row, and new
 * conversations with friends picked in FriendsActivity.
 */
public class MailBoxFragment extends Fragment implements OnMailBoxListener, onConversation {

    /**
     * The same object the adapter was given; onGetAllConversation writes the threads into it and
     * then only notifies the adapter.
     */
    private User user;
    private RecyclerView recyclerView;

    public MailBoxFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mailbox, container, false);

        // The in-memory user holds the friends the rows are filled from, and gets the threads.
        user = ((HomeActivity) getActivity()).getUserUptv();
        recyclerView = rootView.findViewById(R.id.listMailBox);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // One adapter for the life of this view: later loads notify it rather than replace it.
        recyclerView.setAdapter(new MailBoxViewAdapter(user, this));

        rootView.findViewById(R.id.frag_mailbox_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListFriends();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment comes back to the front, for example after leaving a
        // conversation.
        getConversations();
    }

    public void getConversations() {
        new QueryGetConversations(this, getContext()).execute();
    }

    /**
     * Started from the activity, so that the result reaches HomeActivity under REQUEST_FRIENDS,
     * which hands the chosen friends to createNewThread.
     */
    private void showListFriends() {
        Intent intent = new Intent(getActivity(), FriendsActivity.class);
        getActivity().startActivityForResult(intent, HomeActivity.REQUEST_FRIENDS);
    }

    /**
     * Posts a new thread with the chosen friends (FriendsActivity returns Friend objects). With several friends the thread gets their first names as its name, which
     * marks it as a group in the mailbox.
     */
    public void createNewThread(ArrayList<?> selectedFriends) {
        JSONArray participants = new JSONArray();
        ArrayList<String> names = new ArrayList<>();
        // Items that are not Friend are skipped, so a list without any gives no participants and
        // nothing is posted.
        for (Object selected : selectedFriends) {
            if (selected instanceof Friend) {
                participants.put(((Friend) selected).getId());
                names.add(((Friend) selected).getFirstname());
            }
        }
        if (participants.length() == 0) {
            return;
        }

        JSONObject jsonThread = new JSONObject();
        try {
            jsonThread.put("participants", participants);
            // With first names A and B the name is "A, B"; with a single friend it is the empty
            // string.
            jsonThread.put("threadName", names.size() > 1 ? TextUtils.join(", ", names) : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The answer comes back to onNewConversation.
        new QueryPostThread(this, getContext()).execute(jsonThread);
    }

    @Override
    public void onConversationSelect(Thread conversation, View view) {
        ((HomeActivity) getActivity()).createAndShowConversationFragment(conversation);
    }

    @Override
    public void onConversationSuppr(Thread conversation, View view) {
        // Only the thread's id is sent; the row stays on screen until the reload in
        // onDeleteConversation.
        new QueryDeleteMailBox(this, getContext()).execute(conversation.getId());
    }

    @Override
    public void onGetAllConversation(UptvBddInfo info) {
        // The answer may come after the fragment has been replaced.
        if (info == null || !isAdded()) {
            return;
        }
        try {
            // Success is judged by the presence of the conversation key, not by isSuccess; without
            // it the server's message is shown and the user's threads stay as they were.
            if (info.hasKey(KeysJSON.KEY_CONVERSATION)) {
                JSONArray jsonThreads = info.getJSONArray(KeysJSON.KEY_CONVERSATION);
                ArrayList<Thread> threads = new ArrayList<>();
                // The threads are mapped into a new list and handed to the user only after all of
                // them parsed, so a JSONException part-way leaves the previous threads untouched.
                for (int index = 0; index < jsonThreads.length(); index++) {
                    threads.add(ContentFactory.mapJsonThread(jsonThreads.getJSONObject(index)));
                }
                user.setThreads(threads);
                // getAdapter() is the MailBoxViewAdapter set in onCreateView, which reads the
                // threads just stored on the user.
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                Toast.makeText(getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "La requête a échoué.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The new thread ({"thread": {...}}) is opened at once.
     */
    @Override
    public void onNewConversation(UptvBddInfo info) {
        if (info == null || !isAdded()) {
            return;
        }
        try {
            // As with the list, the "thread" key rather than isSuccess decides whether the request
            // succeeded.
            if (info.hasKey("thread")) {
                ((HomeActivity) getActivity()).createAndShowConversationFragment(ContentFactory.mapJsonThread(info.getJSONObject("thread")));
            } else {
                Toast.makeText(getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "La requête a échoué.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDeleteConversation(UptvBddInfo info) {
        if (info == null || !isAdded()) {
            return;
        }
        // The list is reloaded whether or not the delete succeeded, so the rows follow the server
        // either way.
        if (!info.isSuccess()) {
            Toast.makeText(getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
        }
        getConversations();
    }
}
