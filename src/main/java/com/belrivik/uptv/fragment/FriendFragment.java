package com.belrivik.uptv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrivik.uptv.R;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.activity.UsersActivity;
import com.belrivik.uptv.adapters.FriendsViewAdapter;
import com.belrivik.uptv.interfaces.OnFriendListener;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Friend;
import com.belrivik.uptvlib.bdd.web.query.QueryGetFriends;
import com.belrivik.uptvlib.bdd.web.query.QueryGetFriendsRequest;
import com.belrivik.uptvlib.bdd.web.query.QueryPostFriendDecline;
import com.belrivik.uptvlib.bdd.web.query.QueryPostFriendJoin;
import com.belrivik.uptvlib.bdd.web.query.onFriends;
import com.belrivik.uptvlib.bdd.web.query.onFriendsRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The friends and the requests waiting for an answer (accept or decline); a friend can be removed,
 * and the menu opens the user search to send a request.
 */
public class FriendFragment extends Fragment implements OnFriendListener, onFriends, onFriendsRequest {

    private RecyclerView recyclerView;
    private ArrayList<Friend> friends = new ArrayList<>();

    public FriendFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The add-friend item of the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);
        recyclerView = rootView.findViewById(R.id.listFriends);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return rootView;
    }

    /**
     * Reloads on every return, e.g. from the user search (a request to someone who had asked
     * first makes a friend at once).
     */
    @Override
    public void onResume() {
        super.onResume();
        getFriends();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_friends_menu, menu);
    }

    /**
     * Started from the activity, so that HomeActivity gets the result under
     * SEARCH_REQUEST_FRIENDS and tells that the request was sent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_action_add_friend) {
            getActivity().startActivityForResult(new Intent(getActivity(), UsersActivity.class),
                    HomeActivity.SEARCH_REQUEST_FRIENDS);
            return true;
        }
        return false;
    }

    /**
     * The friends first, then the requests: both lists are shown once the second has come.
     */
    public void getFriends() {
        new QueryGetFriends(this, getContext()).execute();
    }

    @Override
    public void onGetMyFriends(UptvBddInfo info) {
        // The answer may come after the fragment has been replaced.
        if (info == null || !isAdded()) {
            return;
        }
        try {
            if (info.isSuccess()) {
                friends = ContentFactory.mapJsonFriends(info);
                // The other screens (mailbox, conversations) read the friends from the user.
                ((HomeActivity) getActivity()).getUserUptv().setFriends(friends);
            } else {
                Toast.makeText(getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "La requête a échoué.", Toast.LENGTH_LONG).show();
        }
        new QueryGetFriendsRequest(this, getContext()).execute();
    }

    @Override
    public void onGetFriendsRequest(UptvBddInfo info) {
        if (info == null || !isAdded()) {
            return;
        }
        ArrayList<Friend> list = new ArrayList<>();
        try {
            if (info.isSuccess()) {
                list.addAll(ContentFactory.mapJsonFriendsRequest(info));
            } else {
                Toast.makeText(getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "La requête a échoué.", Toast.LENGTH_LONG).show();
        }
        list.addAll(friends);
        recyclerView.setAdapter(new FriendsViewAdapter(list, this, false));
    }

    /**
     * The answer of accept, decline and remove: the server's message when it failed, then the
     * lists again.
     */
    private void onFriendAction(UptvBddInfo info) {
        if (info == null || !isAdded()) {
            return;
        }
        if (!info.isSuccess()) {
            Toast.makeText(getContext(), info.getMessage(), Toast.LENGTH_LONG).show();
        }
        getFriends();
    }

    @Override
    public void onJoinFriend(UptvBddInfo info) {
        onFriendAction(info);
    }

    @Override
    public void onDeclineFriend(UptvBddInfo info) {
        onFriendAction(info);
    }

    @Override
    public void onLeaveFriend(UptvBddInfo info) {

    }

    @Override
    public void onGetSearchFriends(UptvBddInfo info) {

    }

    @Override
    public void onFriendSelect(Friend friend, View view) {

    }

    @Override
    public void onFriendSuppr(Friend friend, View view) {
        new QueryPostFriendDecline(this, getContext()).execute(friend.getId());
    }

    /**
     * {"id": the asker's id}: accepting a request is asking that user back.
     */
    @Override
    public void onFriendAccept(Friend friend, View view) {
        JSONObject jsonFriend = new JSONObject();
        try {
            jsonFriend.put("id", friend.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new QueryPostFriendJoin(this, getContext()).execute(jsonFriend);
    }

    @Override
    public void onFriendDecline(Friend friend, View view) {
        new QueryPostFriendDecline(this, getContext()).execute(friend.getId());
    }
}
