/*
 * Shows the user's friends in a checkable list and returns the chosen ones to the caller. onCreate
 * sets up the action bar and RecyclerView and starts QueryGetFriends; onGetMyFriends maps the
 * answer into friends, marks entries preselected by the launching intent and attaches a
 * FriendsViewAdapter. The menu either validates the current selection or first selects everybody,
 * after which returnSelectedFriends sets RESULT_OK with the selected Friend objects and finishes,
 * or shows a toast and stays open when nothing is selected. The Friend objects handed to the
 * adapter are the same ones returnSelectedFriends scans for isSelected.
 */
package com.belrivik.uptv.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.belrivik.uptv.R;
import com.belrivik.uptv.adapters.FriendsViewAdapter;
import com.belrivik.uptv.interfaces.OnFriendListener;
import com.belrivik.uptvlib.activity.AbstractUpTvActivity;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Friend;
import com.belrivik.uptvlib.bdd.web.content.User;
import com.belrivik.uptvlib.bdd.web.query.QueryGetFriends;
import com.belrivik.uptvlib.bdd.web.query.onFriends;

import java.util.ArrayList;

/**
 * Ce composant permet de gerer la liste des amis
 */

public class FriendsActivity extends AbstractUpTvActivity implements
        onFriends, OnFriendListener {

    RecyclerView recyclerView;
    /**
     * Empty until the server answers, so a menu action before then finds nothing selected and only
     * shows the toast.
     */
    ArrayList<Friend> friends = new ArrayList<>();

    private Toolbar toolbar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_uptv)));
        getSupportActionBar().setTitle(R.string.fragment_Friends_title);


        recyclerView = findViewById(R.id.listFriends);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The answer arrives through onGetMyFriends.
        QueryGetFriends friendsQuery = new QueryGetFriends(this, getApplicationContext());
        friendsQuery.execute();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_friends_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up arrow leaves like back, without setting a result, so the caller sees no
                // RESULT_OK.
                this.onBackPressed();
                return true;
            case R.id.menu_action_invit_all:
                // Everyone is flagged first, so invite-all closes the screen at once whenever the
                // list is not empty.
                selectAllFriend();
                returnSelectedFriends();
                return true;
            case R.id.menu_action_valider:
                returnSelectedFriends();
                return true;
            default:
                break;
        }
        // Returning false leaves unknown items to other handlers.
        return false;
    }

    @Override
    public void onGetSearchFriends(UptvBddInfo info) {

    }

    @Override
    public void onGetMyFriends(UptvBddInfo info) {
        if (info != null) {
            try {
                // On a failed answer the server message is shown and no adapter is set, so the
                // list stays blank.
                if (info.isSuccess()) {
                    friends = ContentFactory.mapJsonFriends(info);
                    // Preselection must run before the adapter is built so that marked rows show
                    // as selected.
                    checkPreSelectedFriends();
                    recyclerView.setAdapter(new FriendsViewAdapter(friends,this, true));
                } else {

                    String serveurMessage = info.getMessage();
                    Toast.makeText(getApplicationContext(), serveurMessage, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // A mapping failure hides the loading panel and shows a generic message.
                animeLoading(false);
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "La requête a échoué.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_friends;

    }

    @Override
    public void onFriendSelect(Friend friend, View view) {

    }

    @Override
    public void onJoinFriend(UptvBddInfo info) {

    }

    @Override
    public void onLeaveFriend(UptvBddInfo info) {

    }

    @Override
    public void onDeclineFriend(UptvBddInfo info) {

    }

    @Override
    public void onFriendSuppr(Friend friend, View view) {

    }

    @Override
    public void onFriendAccept(Friend friend, View view) {

    }

    @Override
    public void onFriendDecline(Friend friend, View view) {

    }

    /**
     * Cette methode permet de verifier si la liste des paticipants est pre remplie,
     * soit par une liste d'utilisateurs, soit par une liste d'identifiants.
     */
    private void checkPreSelectedFriends() {

        try {
            // Preselection comes in one of two forms: User objects under friends_key matched by
            // uid, or plain id strings under friends_string_key; when friends_key is present the
            // id list is not read.
            if (getIntent().hasExtra(getString(R.string.friends_key))) {

                ArrayList<User> preselectedUsers = (ArrayList<User>) getIntent().getSerializableExtra(getString(R.string.friends_key));
                if (preselectedUsers != null) {
                    for (Friend itemFriend : friends) {
                        for (User itemUser : preselectedUsers) {
                            // Every friend is compared with every preselected entry; a match only
                            // sets the flag to true, so duplicates do no harm and no flag is ever
                            // cleared here.
                            if (itemFriend.getId().equals(itemUser.getUid())) {
                                itemFriend.setSelected(true);
                            }
                        }
                    }
                }
            } else {
                ArrayList<String> preselectedIds = (ArrayList<String>) getIntent().getSerializableExtra(getString(R.string.friends_string_key));
                if (preselectedIds != null) {
                    for (Friend itemFriend : friends) {
                        for (String itemId : preselectedIds) {
                            // For ids ["7"], only the friend whose id equals "7" is marked.
                            if (itemFriend.getId().equals(itemId)) {
                                itemFriend.setSelected(true);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A bad extra type is printed and skipped, keeping any flags already set.
            e.printStackTrace();
        }
    }


    /**
     * Cette methode permet de recuperer la liste des amis selectionné dans le bundle resultat
     * et de fermer la page.
     */
    private void returnSelectedFriends() {
        // Collects the selected friends in the order of the list.
        ArrayList<Friend> retourListeFriends = new ArrayList<>();
        for (Friend itemFriend : friends) {
            if (itemFriend.isSelected()) {
                retourListeFriends.add(itemFriend);
            }
        }

        if (retourListeFriends.size() == 0) {
            Toast.makeText(this, getString(R.string.fragment_Friends_new_conversation), Toast.LENGTH_LONG).show();
        } else {

            Intent resultIntent = new Intent();
            // The same list is stored under two keys of the result intent.
            resultIntent.putExtra(getString(R.string.friends_key), retourListeFriends);
            resultIntent.putExtra(getString(R.string.group_name_key), retourListeFriends);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * la methode selectionne tous les amis pour les mettre dans la page evenement
     */
    private void selectAllFriend() {
        for (Friend item : friends) {
            item.setSelected(true);
        }
        // A fresh adapter is set so every row redraws with its new flag.
        recyclerView.setAdapter(new FriendsViewAdapter(friends,this, true));
    }
}
