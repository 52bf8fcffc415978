/*
 * Shows the comments of one event, pages them from the server and runs a quiz exchange inside the
 * same chat. The fragment passes itself to each query and implements their callbacks: comment
 * lists arrive in `onGetEventComments`, posts in `onPostComment` or `onPostMessage`, and
 * invitations in `onAddEventGuests`. `getMessage` records `currentMode` before each query so the
 * comments handler knows which keys to replace and where to insert. The first load, a pull-down
 * for older messages and the inherited poll for newer ones all go through it. The owner flag
 * decides whether the quiz menu appears and where quiz results are posted.
 */
package com.belrivik.uptv.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivik.uptv.R;
import com.belrivik.uptv.activity.FriendsActivity;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.activity.QuizzActivity;
import com.belrivik.uptv.activity.QuizzScoreActivity;
import com.belrivik.uptv.framework.QuizzItem;
import com.belrivik.uptv.interfaces.OnMessageListener;
import com.belrivik.uptvlib.activity.AbstractUpTvActivity;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Event;
import com.belrivik.uptvlib.bdd.web.content.Friend;
import com.belrivik.uptvlib.bdd.web.content.Message;
import com.belrivik.uptvlib.bdd.web.content.User;
import com.belrivik.uptvlib.bdd.web.query.QueryAddEventGuests;
import com.belrivik.uptvlib.bdd.web.query.QueryGetEventComments;
import com.belrivik.uptvlib.bdd.web.query.QueryPostEventComment;
import com.belrivik.uptvlib.bdd.web.query.QueryPostMessage;
import com.belrivik.uptvlib.bdd.web.query.onComment;
import com.belrivik.uptvlib.bdd.web.query.onEvent;
import com.belrivik.uptvlib.bdd.web.query.onMessage;
import com.belrivik.uptvlib.util.DUtils;
import com.plattysoft.leonids.ParticleSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCommentFragment extends AbstractMessageFragment implements onComment,
        onEvent, onMessage {

    private OnMessageListener mListener;

    private Event event;
    TextView mMessageSaisie;
    ImageButton btnImg;
    TextView nbrImg;
    private Uri outputFileUri;
    Uri selectedImageUri;
    /**
     * True when the local user owns the event. It decides the options menu, the quiz post format
     * in onActivityResult, and is handed to the adapter with each loaded batch.
     */
    public boolean eventOrThreadCreator = false;
    /**
     * Set when a tapped quiz button has no answer list. The next send then posts free text to the
     * quiz thread, and sendMessage clears the flag again.
     */
    boolean modeReponseQuizz = false;
    public static final int QUIZZ_ACTIVITY_RETURN = 10005;
    public static final int QUIZZ_ACTIVITY_SCORE_RETURN = 10005;

    /**
     * Request code for the friends picker, matched in onActivityResult to send invitations.
     */
    private int REQUEST_FRIENDS = 1011;

    /**
     * Fixed thread that non-owner quiz answers go to, both chosen answers and free-text replies,
     * instead of the event's comments.
     */
    public static final String QUIZZ_THREAD_ID = "5b053b1ba6a74f786c88f4e6";

    /**
     * Last quiz button tapped, kept as the anchor for the fireworks. While it is null, no
     * fireworks are shown.
     */
    ImageView btnQuizzView;

    /**
     * The event must be non-null. The title, paging queries and guest invitations all read it. What
     * they read of it travels in the arguments, so a fragment the system makes anew with the
     * default constructor (rotation, process restore) has it back in onCreate.
     */
    public static EventCommentFragment newInstance(Event event) {

        EventCommentFragment fragment = new EventCommentFragment();
        // Assign current event
        fragment.event = event;
        Bundle args = new Bundle();
        args.putString("id", event.getId());
        args.putString("title", event.getTitle());
        args.putSerializable("owner", event.getOwner());
        args.putSerializable("going", event.getGoing());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the id, title, owner and guest list are rebuilt from the arguments; any other field
        // of the event keeps its default.
        if (event == null) {
            event = new Event();
            event.setId(getArguments().getString("id"));
            event.setTitle(getArguments().getString("title"));
            event.setOwner((User) getArguments().getSerializable("owner"));
            event.setGoing((ArrayList<User>) getArguments().getSerializable("going"));
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // The super call builds the list, clears `page` and schedules the poll, whose first tick
        // comes 2000 ms later, after the first-page query below has been sent.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // message utilisateur à envoyer
        mMessageSaisie = rootView.findViewById(R.id.frag_conv_message);
        mMessageSaisie.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Send key sends like the send button. Returning true consumes the
                // action.
                if (actionId == EditorInfo.IME_ACTION_SEND){
                    sendMessage();
                    return true;
                }
                return false;
            }
        });

        // image utilisateur représentative du user
        btnImg = rootView.findViewById(R.id.frag_conv_image);
        // The owner's uid is compared with the local user's, so both the owner and the local user
        // must be non-null. The host must be a HomeActivity.
        eventOrThreadCreator = event.getOwner().getUid().equals(((HomeActivity)getActivity()).getLocalUser().getUid());
        btnImg.setImageResource(R.drawable.icone_avatar);
        btnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListUsers();
            }
        });

        // bouton send
        ImageButton btnSend = rootView.findViewById(R.id.frag_conv_btn_send);
        btnSend.setImageResource(R.drawable.btn_conv_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Loads the first page into the list just cleared by the super call; the response sets
        // both paging keys.
        getMessage(MODE_REFRESH_FIRST);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The quiz menu is built only when the flag is already true at the time the system asks
        // for the menu.
        if (eventOrThreadCreator) { // Creator of event
            inflater.inflate(R.menu.fragment_comment_quizz_menu, menu);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_action_quizz:
                intent = new Intent(getActivity(), QuizzActivity.class);
                // The question list comes from a raw resource and is null if reading it failed.
                intent.putExtra(getString(R.string.quizzitem), createListeQuestionsQuizz());
                startActivityForResult(intent, QUIZZ_ACTIVITY_RETURN, null);
                return true;
            case R.id.menu_action_quizz_score:
                intent = new Intent(getActivity(), QuizzScoreActivity.class);
                startActivityForResult(intent, QUIZZ_ACTIVITY_SCORE_RETURN, null);
                return true;
            default:
                return false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title comes from the event, which after a recreate is the copy rebuilt from the
        // arguments.
        ActionBar ab = ((HomeActivity)getActivity()).getSupportActionBar();
        if(ab != null){
            ab.setTitle(event.getTitle());
        }
    }

    // Show list of friends in popup to update going
    private void showListUsers() {
        Intent intent = new Intent(getActivity(), FriendsActivity.class);
        intent.putExtra(getString(R.string.friends_key), event.getGoing());
        startActivityForResult(intent, REQUEST_FRIENDS, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result skips every branch, so `data` is read only after an OK
        // result.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_FRIENDS) {

            ArrayList<Friend> friends =
                    (ArrayList<Friend>) data.getSerializableExtra(getString(R.string.friends_key));

            // Friends already going are dropped. For example, picking A, B and C while B is going
            // sends a list with A and C only.
            JSONObject jsonObjGuests = makeGuestsJsonObject(friends);
            try {
                // Nothing is sent when every picked friend is already going.
                if (jsonObjGuests.getJSONArray("list").length() > 0) {
                    QueryAddEventGuests queryAddEventGuests = new QueryAddEventGuests(this, getContext());
                    queryAddEventGuests.execute(event.getId(), jsonObjGuests);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == QUIZZ_ACTIVITY_RETURN) {
            QuizzItem quizzItem = data.getParcelableExtra(getString(R.string.item));
            if (quizzItem != null) {
                // On charge message dans le chat
                // On fait le putpost web
                int delimiter;
                // The two roles use different marker characters, so a quiz post can be told apart
                // by who wrote it.
                if (eventOrThreadCreator) delimiter = 35;
                else delimiter = 64;
                ((HomeActivity) getActivity()).startProcessDialog(getString(R.string.fragment_conv_envoi_message));

                if (eventOrThreadCreator) {
                    // Owner format: marker, question number, marker, question text. For example,
                    // number "3" and text "Q" become marker, 3, marker, Q. This is posted as a
                    // comment on the event.
                    String reponse = "" + (char) delimiter + quizzItem.getNumero() + (char) delimiter + quizzItem.getItem();
                    QueryPostEventComment queryPostComment = new QueryPostEventComment(this, getContext());
                    queryPostComment.execute(event.getId(), reponse);

                } else {
                    // On charge message dans le chat
                    String reponse = "" + (char) delimiter + quizzItem.getReponseOk() + (char) delimiter + quizzItem.getItem();
                    QueryPostMessage queryPostMessage = new QueryPostMessage(this, getContext());
                    queryPostMessage.execute(QUIZZ_THREAD_ID, reponse, "false", new ArrayList<File>());
                    // parseBoolean is true only for "true" in any case, so the fireworks play just
                    // for a correct answer.
                    if (Boolean.parseBoolean(quizzItem.getReponseOk())) showFireWork();
                }

            }

        }
    }

    /**
     * Builds {"list": [ids]} from the picked friends whose id matches no uid in the event's guest
     * list. The list must be non-null. Duplicated picks are not merged.
     */
    private JSONObject makeGuestsJsonObject(ArrayList<Friend> friends) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (Friend friend : friends) {
            boolean isGuest = false;
            for (User user : event.getGoing()) {
                if (friend.getId().equals(user.getUid())) {
                    isGuest = true;
                }
            }
            if (!isGuest) {
                jsonArray.put(friend.getId());
            }
        }
        try {
            jsonObject.put("list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //------------------------------------------------------------------------------------------------------
    //
    //  Discussions
    //
    //------------------------------------------------------------------------------------------------------

    public void getMessage(int operation){
        // Set before the query starts because the response handler reads it to decide key updates
        // and insert position.
        currentMode = operation;
        QueryGetEventComments queryGetComments = new QueryGetEventComments(this, getContext());
        switch(operation){
            // The first request sends only the event id; the others also pass the stored cursor
            // for their direction.
            case MODE_REFRESH_FIRST: queryGetComments.execute(event.getId()); break;
            case MODE_REFRESH_NEXT: queryGetComments.execute(event.getId(), nextKey);  break;
            case MODE_REFRESH_PREVIOUS: queryGetComments.execute(event.getId(), previousKey);  break;
        }
    }

    @Override
    public void onLoadPrevious() {
        // Older pages are asked for only with a cursor and at least 10 loaded messages. With 7
        // messages, the spinner stops and no query is sent.
        if (previousKey == null || page.size() < 10) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        getMessage(MODE_REFRESH_PREVIOUS);
    }

    public void sendMessage() {
        String message = mMessageSaisie.getText().toString();
        // In quiz reply mode, the text goes to the quiz thread without a progress dialog, even
        // when it is empty.
        if (modeReponseQuizz) {
            // Sur le thread
            QueryPostMessage queryPostMessage = new QueryPostMessage(this, getContext());
            queryPostMessage.execute(QUIZZ_THREAD_ID, message, "false", new ArrayList<File>());
        } else {
            // An empty text with no selected image sends nothing, but the input is still cleared
            // below.
            if (message.length() > 0 || selectedImageUri != null) {
                ((HomeActivity) getActivity()).startProcessDialog(getString(R.string.fragment_conv_envoi_message));
                QueryPostEventComment queryPostComment = new QueryPostEventComment(this, getContext());
                queryPostComment.execute(event.getId(), message);
            }
        }

        // Clearing and leaving quiz mode happen on every call, whatever was sent.
        razInputText();
        modeReponseQuizz = false;

    }

    // Raz de la saisie
    private void razInputText(){
        // The keyboard is hidden only when some view in the activity has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        mMessageSaisie.setText("");
        // After a send, the image button shows the photo icon until onPostComment sees a comment
        // in the response and switches it back to the avatar.
        btnImg.setImageResource(R.drawable.btn_conv_photo);
        selectedImageUri = null;
    }

    // ============================================================
    // >>  Call back Post Message
    // ============================================================
    @Override
    public void onGetMessagesConversation(UptvBddInfo upResponse) {}

    @Override
    public void onGetNewMessages(UptvBddInfo upResponse) {}

    // Discussions
    @Override
    public void onPostMessage(UptvBddInfo upResponse) {
        // The dialog is stopped only while the fragment is still attached, since getActivity may
        // be null after it leaves.
        if (isAdded()) ((HomeActivity) getActivity()).stopProcessDialog();
    }

    @Override
    public void onGetEventComments(UptvBddInfo upResponse) {
        // Any failure while stopping the dialog is ignored, so the response is still handled.
        try {
            ((AbstractUpTvActivity)getActivity()).stopProcessDialog();
        } catch (Exception e) {

        }

        // A null response skips parsing but still stops the pull-down spinner below.
        if (upResponse != null) {

            try {
                if (upResponse.hasKey("comments")) { // Result
                    JSONArray jsonDatas = upResponse.getJSONArray("comments");
                    // Traitement
                    if (jsonDatas.length() > 0) {
                        // First mode replaces both keys. Next mode only moves nextKey forward, and
                        // previous mode only moves previousKey back. A missing key becomes null,
                        // which ends paging in that direction.
                        if (currentMode != MODE_REFRESH_NEXT) {
                            if (upResponse.hasKey("previous")) {
                                previousKey = upResponse.getValue("previous");
                            }
                            else {
                                previousKey = null;
                            }
                        }
                        if (currentMode != MODE_REFRESH_PREVIOUS) {
                            if (upResponse.hasKey("next")) {
                                nextKey = upResponse.getValue("next");
                            }
                            else {
                                nextKey = null;
                            }
                        }
                        // `ind` lives outside the loop because its final value, the batch size, is
                        // the scroll target for older pages.
                        int ind = 0;
                        for (ind = 0; ind < jsonDatas.length(); ind++) {
                            switch(currentMode){
                                case MODE_REFRESH_FIRST:
                                case MODE_REFRESH_NEXT:
                                    page.add(ContentFactory.mapJsonMessage(jsonDatas.getJSONObject(ind)));
                                    break;
                                case MODE_REFRESH_PREVIOUS:
                                    // Inserting at `ind` keeps the batch's order above the old
                                    // rows. Page [c, d] with batch [a, b] gives [a, c, d], then
                                    // [a, b, c, d].
                                    page.add(ind, ContentFactory.mapJsonMessage(jsonDatas.getJSONObject(ind)));
                                    break;
                            }

                        }
                        mConversationAdapter.setEventOrThreadCreator(eventOrThreadCreator);
                        mConversationAdapter.notifyDataSetChanged();
                        // First and next loads jump to the newest message. For an older batch of
                        // 2, `ind` is 2, the position of the first message seen before.
                        if (currentMode != MODE_REFRESH_PREVIOUS) {
                            recyclerView.scrollToPosition(page.size()-1);
                        }
                        else {
                            recyclerView.scrollToPosition(ind);
                        }
                    }

                }
                else {
                    // A response without comments is shown as its message in a long toast.
                    String msg = upResponse.getMessage();
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e("La requête a échoué.", e.toString());
            }
        }
        // Runs on every path, including errors, so a pull-down never leaves the spinner running.
        mSwipeRefreshLayout.setRefreshing(false);

    }



    @Override
    public void onPostEvent(UptvBddInfo upResponse) {}

    @Override
    public void onPostComment(UptvBddInfo upResponse) {

        // An answer that comes after the comments were left has no screen to show.
        if (!isAdded()) return;
        ((HomeActivity)getActivity()).stopProcessDialog();
        if (upResponse != null) {
            try {
                // A response holding the new comment resets the image button to the avatar.
                if (upResponse.hasKey("comment")) {
                    btnImg.setImageResource(R.drawable.icone_avatar);
                }
                if (upResponse.hasKey("msg")) {
                    String msg = upResponse.getMessage();
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                final String error = "La requête a échoué.";
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onMessageSelect(Message upMessage, View view) {

    }

    @Override
    public void onBtnQuizzClick(Message upMessage, View view) {

        // The tapped view must be an ImageView. It is kept as the fireworks anchor for a later
        // correct answer.
        btnQuizzView = (ImageView) view;
        Intent intent = new Intent(getActivity(), QuizzActivity.class);
        // The message's quiz data must be a decimal integer; the number picks the answer set.
        ArrayList<QuizzItem> list = createListeReponsesQuizz(Integer.valueOf(upMessage.getData_quizz()));
        // An empty list, from a missing set or a JSON error, switches to free-text reply mode and
        // opens the keyboard.
        if (list.size() > 0) {
            intent.putExtra(getString(R.string.quizzitem), list);
            startActivityForResult(intent, QUIZZ_ACTIVITY_RETURN, null);
        }
        else {
            modeReponseQuizz = true;
            mMessageSaisie.requestFocus();
            // On affiche clavier
            DUtils.forceShow(getActivity());

        }
    }

    @Override
    public void onAddEventGuests(UptvBddInfo upResponse) {
        // The toast needs an attached fragment, because getString and getContext depend on it.
        if (upResponse != null && isAdded()) {
            final String msg = getString(R.string.frag_evt_send_invitation);
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    private void showFireWork() {
        if (btnQuizzView != null) {
            // The burst starts 1000 ms after the answer is posted and is drawn from the kept quiz
            // button.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new ParticleSystem(getActivity(), 100, R.drawable.star_pink, 1000)
                            .setScaleRange(0.7f, 1.3f)
                            .setSpeedModuleAndAngleRange(0.07f, 0.16f, 0, 180)
                            .setRotationSpeedRange(90f, 180f)
                            .setAcceleration(0.00013f, 90)
                            .setFadeOut(200, new AccelerateInterpolator())
                            .emit(btnQuizzView, 100, 2000);
                }
            }, 1000);

        }
    }

    /**
     * Reads the questions resource whole and maps each entry's "key" to the number and "name" to
     * the text. It returns null if reading fails; on a JSON error it keeps the items mapped before
     * it.
     */
    public ArrayList<QuizzItem> createListeQuestionsQuizz() {

        ArrayList<QuizzItem> results = new ArrayList<QuizzItem>();

        String json = null;
        try {
            InputStream is = getResources().openRawResource(R.raw.questions);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jLst = jsonObject.getJSONArray("questions");
            for (int ind = 0; ind < jLst.length(); ind++) {
                JSONObject jsonObj = jLst.getJSONObject(ind);
                QuizzItem item = new QuizzItem();
                item.setNumero(jsonObj.getString("key"));
                item.setItem(jsonObj.getString("name"));
                results.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Picks one answer set by quiz number from the answers resource and maps "key", "name" and the
     * "good" flag of each answer.
     */
    public ArrayList<QuizzItem> createListeReponsesQuizz(int idQuiz) {

        ArrayList<QuizzItem> results = new ArrayList<QuizzItem>();

        String json =  DUtils.readJsonFile(this.getResources(), R.raw.reponses);

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jLst = jsonObject.getJSONArray("reponses");
            // Quiz numbers start at 1: quiz 1 reads element 0. A number of 0 or past the end
            // throws a JSONException, which is caught, so an empty list is returned.
            JSONObject jsonObj = jLst.getJSONObject(idQuiz -1);
            JSONArray jLstReponses = jsonObj.getJSONArray("list");
            for (int ind = 0; ind < jLstReponses.length(); ind++) {
                JSONObject jsonReponse = jLstReponses.getJSONObject(ind);
                QuizzItem itemReponse = new QuizzItem();
                itemReponse.setNumero(jsonReponse.getString("key"));
                itemReponse.setItem(jsonReponse.getString("name"));
                itemReponse.setReponseOk(jsonReponse.getString("good"));
                results.add(itemReponse);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }


}
