/*
 * Ranks users by how many messages they posted in the quiz conversation thread. onCreate first
 * starts QueryGetFriends; onGetMyFriends stores the friends on the user and only then calls
 * searchMessages, so avatars can be matched when scores are built. Each reply in
 * onGetMessagesConversation appends the mapped messages to listMessages, keeps the next paging key
 * and calls calculateScore, which rebuilds the shared scores list, one point per message grouped
 * by sender id, shown by ScoreViewAdapter. The reset button stores the current paging key in
 * preferences, empties the messages and searches again from that key.
 */
package com.belrivik.uptv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrivik.uptv.R;
import com.belrivik.uptv.adapters.QuizzViewAdapter;
import com.belrivik.uptv.adapters.ScoreViewAdapter;
import com.belrivik.uptv.fragment.EventCommentFragment;
import com.belrivik.uptv.framework.QuizzItem;
import com.belrivik.uptvlib.activity.AbstractUpTvActivity;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Friend;
import com.belrivik.uptvlib.bdd.web.content.Message;
import com.belrivik.uptvlib.bdd.web.content.Score;
import com.belrivik.uptvlib.bdd.web.content.User;
import com.belrivik.uptvlib.bdd.web.query.QueryGetConversationMessages;
import com.belrivik.uptvlib.bdd.web.query.QueryGetFriends;
import com.belrivik.uptvlib.bdd.web.query.onFriends;
import com.belrivik.uptvlib.bdd.web.query.onMessage;
import com.belrivik.uptvlib.util.DUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class QuizzScoreActivity extends AbstractUpTvActivity implements onMessage, onFriends, QuizzViewAdapter.RecyclerViewAdapterCallBack {


    User user;
    // Controls
    private RecyclerView listScores;
    RelativeLayout animLoadingIcone;
    ScoreViewAdapter mScoreAdapter;


    /**
     * Paging key of the conversation: read from preferences in searchMessages, replaced by the
     * "next" value of each non-empty reply, and saved back to preferences by the reset button.
     */
    String nextKey = null;
    /**
     * Holds every message received since the last reset; scores are always recomputed from this
     * whole list, not from the latest page alone.
     */
    ArrayList<Message> listMessages = new ArrayList<>();
    /**
     * This same list object is handed to ScoreViewAdapter in onCreate; calculateScore clears and
     * refills it in place and then calls notifyDataSetChanged.
     */
    ArrayList<Score> scores = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_quizz_score;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setActivityAsPopup(0.8, 0.7);

        listScores = findViewById(R.id.recyclerview_list);

        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        listScores.setLayoutManager(manager);
        listScores.setNestedScrollingEnabled(false);
        listScores.setHasFixedSize(true);
        listScores.setItemViewCacheSize(20);
        listScores.setDrawingCacheEnabled(true);
        listScores.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mScoreAdapter = new ScoreViewAdapter(scores);
        listScores.setAdapter(mScoreAdapter);


        animLoadingIcone = findViewById(R.id.loadingPanel);
        animeLoading(false);

        Button button = findViewById(R.id.profil_raz);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Storing the current key means the next searchMessages call passes that key, so
                // after a reset only messages from that point are fetched and counted; clearing
                // listMessages and recomputing first empties the score table.
                DUtils.setValuePreferences(getApplicationContext(), getResources().getString(R.string.nextKey), nextKey);
                listMessages.clear();
                calculateScore();
                searchMessages();
            }
        });

        button = findViewById(R.id.quizz_action);
        user = mUpTvProviderUtils.getUser();

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });


        QueryGetFriends get = new QueryGetFriends(this, getApplicationContext());
        get.execute();

    }

    private void searchMessages() {
        nextKey = DUtils.getValuePreferences(getApplicationContext(), getResources().getString(R.string.nextKey));
        QueryGetConversationMessages get = new QueryGetConversationMessages(this, getApplicationContext());
        // An empty stored key is sent as null rather than as an empty string; each call issues a
        // single request, and nothing here asks for the following page.
        get.execute(EventCommentFragment.QUIZZ_THREAD_ID, nextKey.length() > 0 ? nextKey : null);
    }

    /*
  interface d'évenement pour la liste
*/
    @Override
    public void onRecyclerViewElementClicked(View v, int index, QuizzItem item) {
        // No item is attached; the caller only receives RESULT_OK with an empty Intent.
        Intent i = new Intent();
        setResult(AbstractUpTvActivity.RESULT_OK, i);
        this.finish();
    }

    @Override
    public void onPostMessage(UptvBddInfo result) {

    }

    @Override
    public void onGetNewMessages(UptvBddInfo result) {

    }

    @Override
    public void onGetMessagesConversation(UptvBddInfo result) {
        // Ends equal to the number of messages in this reply, for example 3 for a page of three,
        // and stays 0 for a null, failed or empty reply.
        int nbmessages = 0;
        if (result != null) {
            try {
                // A reply without a "messages" array is treated as an error, and its message is
                // shown to the user.
                if (!result.hasKey("messages")) {
                    String error = result.getMessage();
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                } else {
                    // This local array shadows the field; the field is reached below through
                    // this.listMessages.
                    JSONArray listMessages = result.getJSONArray("messages");
                    if (listMessages.length() > 0) {
                        // The key is updated only when the page is non-empty, so an empty reply
                        // keeps the previous key.
                        nextKey = result.getValue("next");
                        for (int i = 0; i < listMessages.length(); i++) {
                            this.listMessages.add(ContentFactory.mapJsonMessage(listMessages.getJSONObject(i)));
                            nbmessages = i + 1;
                        }
                        calculateScore();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "La requête a échoué.", Toast.LENGTH_LONG).show();
            }
        }

        // Shown on every callback, including a null result, in which case it reports 0.
        Toast.makeText(getApplicationContext(), "Nombre de message ->" + nbmessages, Toast.LENGTH_LONG).show();
    }

    /**
     * Full rebuild from listMessages: for senders A, B, A in that order the list ends as A with
     * 2.0 and B with 1.0, in order of first appearance.
     */
    private void calculateScore() {
        scores.clear();
        for (Message message : listMessages) {
            addScoreToUser(message.getSender().getId(), message.getSender().getFullname(), 1.0);
        }
        mScoreAdapter.notifyDataSetChanged();
    }


    /**
     * Because a new Score is added only when no entry has the id, ids stay unique and the loop
     * below updates at most one entry; it does not break early.
     */
    private void addScoreToUser(String id, String fullname, double score) {
        boolean isntInList = true;
        for (Score s : scores) {
            if (s.getUserid().equals(id)) {
                isntInList = false;
                s.setScore(s.getScore() + score);
            }
        }
        if (isntInList) {
            Score newScore = new Score();
            newScore.setScore(score);
            newScore.setUserid(id);
            newScore.setUserfullname(fullname);

            // Needs user.getFriends() to have been set by onGetMyFriends; senders not found among
            // the friends get no avatar path, and if several friends share the id the last match
            // wins.
            for (Friend friend : user.getFriends()) {
                if (id.equals(friend.getId())) {
                    newScore.setAvatarPath(friend.getPicturePath());
                }
            }
            scores.add(newScore);
        }
    }

    @Override
    public void onJoinFriend(UptvBddInfo result) {

    }

    @Override
    public void onLeaveFriend(UptvBddInfo result) {

    }

    @Override
    public void onDeclineFriend(UptvBddInfo result) {

    }

    @Override
    public void onGetMyFriends(UptvBddInfo result) {
        // A null result does nothing, so no message search is started; only a successful friends
        // reply leads to searchMessages.
        if (result != null) {
            try {
                if (result.isSuccess()) {
                    user.setFriends(ContentFactory.mapJsonFriends(result));
                    searchMessages();
                } else {
                    String error = result.getMessage();
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // The loading panel is hidden only on this exception path.
                animeLoading(false);
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "La requête a échoué.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onGetSearchFriends(UptvBddInfo result) {

    }

}
