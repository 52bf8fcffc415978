/*
 * Lets the user look up other users and send one of them a friend request. The keyboard's search
 * action and the search button both call search(), which runs QuerySearchFriends; its answer comes
 * back to onGetSearchFriends, which drops the local user from the results and fills the list. A
 * tap on a row reaches onUserSelect, which posts QueryPostFriendJoin, and onJoinFriend closes the
 * screen once the server accepts it. onLeaveFriend, onDeclineFriend and onGetMyFriends have empty
 * bodies.
 */
package com.belrivik.uptv.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivik.uptv.R;
import com.belrivik.uptv.adapters.UsersViewAdapter;
import com.belrivik.uptv.interfaces.OnUserListener;
import com.belrivik.uptvlib.activity.AbstractUpTvActivity;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.User;
import com.belrivik.uptvlib.bdd.web.query.QueryPostFriendJoin;
import com.belrivik.uptvlib.bdd.web.query.QuerySearchFriends;
import com.belrivik.uptvlib.bdd.web.query.onFriends;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search of users by name or e-mail; picking one sends them a friend request and closes the screen
 * with RESULT_OK.
 */
public class UsersActivity extends AbstractUpTvActivity implements onFriends, OnUserListener {

    private EditText searchText;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The up arrow shown here is answered in onOptionsItemSelected as a plain back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_add_friend);

        recyclerView = findViewById(R.id.listUsers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchText = findViewById(R.id.activity_users_search);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.activity_users_btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_users;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void search() {
        // Trimmed so that a field holding only spaces gives length 0 and sends no query at all;
        // this activity is the listener, so the answer arrives in onGetSearchFriends.
        String terms = searchText.getText().toString().trim();
        if (terms.length() > 0) {
            new QuerySearchFriends(this, getApplicationContext()).execute(terms);
        }
    }

    @Override
    public void onGetSearchFriends(UptvBddInfo info) {
        // A null answer is dropped without any message, and the list keeps its previous rows.
        if (info == null) {
            return;
        }
        try {
            if (info.isSuccess()) {
                ArrayList<User> users = ContentFactory.mapJsonUsers(info);
                // One cannot ask oneself.
                User me = getLocalUser();
                // Walks from the end so that remove(index) never shifts an element that has not
                // been checked yet; every row with the local user's uid goes, duplicates included,
                // and with no local user nothing is removed.
                for (int index = users.size() - 1; index >= 0; index--) {
                    if (me != null && users.get(index).getUid().equals(me.getUid())) {
                        users.remove(index);
                    }
                }
                // The adapter is still set on an empty list, so the rows of an earlier search are
                // cleared.
                if (users.isEmpty()) {
                    Toast.makeText(this, getString(R.string.activity_users_none), Toast.LENGTH_SHORT).show();
                }
                // Each search replaces the whole adapter; row taps come back to this activity
                // through onUserSelect.
                recyclerView.setAdapter(new UsersViewAdapter(users, this, true));
            } else {
                Toast.makeText(this, info.getMessage(), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // A malformed answer from mapJsonUsers ends here with a fixed failure toast and leaves
            // the list as it was.
            e.printStackTrace();
            Toast.makeText(this, "La requête a échoué.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * {"id": the user's id}: a request to that user, or a friendship at once if they had asked.
     */
    @Override
    public void onUserSelect(User user, View view) {
        JSONObject jsonFriend = new JSONObject();
        try {
            jsonFriend.put("id", user.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The answer of this request comes back to onJoinFriend.
        new QueryPostFriendJoin(this, getApplicationContext()).execute(jsonFriend);
    }

    @Override
    public void onJoinFriend(UptvBddInfo info) {
        if (info == null) {
            return;
        }
        if (info.isSuccess()) {
            // RESULT_OK is set only on success, so the caller learns a request went out; a failure
            // keeps the screen open with the server's message so another user can be picked.
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, info.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLeaveFriend(UptvBddInfo info) {

    }

    @Override
    public void onDeclineFriend(UptvBddInfo info) {

    }

    @Override
    public void onGetMyFriends(UptvBddInfo info) {

    }
}
