/*
 * Builds the screen that creates an event, either tied to a program passed by the launching intent
 * or standing alone, and sends it to the server in two steps. onCreate fills the title, schedule,
 * category and image from the program, or hides those views and opens the keyboard on the title
 * when there is none. The friend button opens FriendsActivity for a result, and the friends it
 * returns are kept in selectedFriends and shown by first name. Validating calls createEvent; the
 * QueryPostEvent answer reaches onPostEvent, which sends the guest ids with QueryAddEventGuests,
 * and onAddEventGuests closes the screen with RESULT_OK.
 */
package com.belrivik.uptv.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivik.uptv.R;
import com.belrivik.uptvlib.activity.AbstractUpTvActivity;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.Friend;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.bdd.web.query.QueryAddEventGuests;
import com.belrivik.uptvlib.bdd.web.query.QueryPostEvent;
import com.belrivik.uptvlib.bdd.web.query.onEvent;
import com.belrivik.uptvlib.util.ChainesIconUtils;
import com.belrivik.uptvlib.util.DUtils;
import com.belrivik.uptvlib.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  ce composant correspond a l'interface qui recupere les informations du programme selectionné
 *  pour pouvoir creer un événement.
 */
public class EvenementCreateActivity extends AbstractUpTvActivity implements onEvent {

    private ImageView chaineImg;
    /**
     * Kept as a field rather than a local because the Picasso error callback hides it after
     * onCreate has returned.
     */
    private ImageView imageProg;

    /**
     * le code qui permet de recuperer le retour du composant FriendsActivity.
     * (onActivityResult)
     */
    private int REQUEST_FRIENDS = 1001;

    /**
     * Stays null when the intent carries no program; every view setup in onCreate and both
     * branches of createEvent test it.
     */
    Program programmeSelected = null;
    EditText evt_title;
    EditText evt_guests;
    /**
     * Replaced as a whole by onActivityResult and read only when the post succeeds, so an empty
     * list sends an empty "list" array of guests.
     */
    ArrayList<Friend> selectedFriends = new ArrayList<>();

    boolean bDataLoaded = false;


    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupWindowAnimation();

        Intent intent = getIntent();
            // The caller must put a Bundle under the "bundle" extra; the program inside it is
            // looked up with the programme_key string as key and may be absent.
            Bundle bundle = intent.getParcelableExtra("bundle");
            programmeSelected = bundle.getParcelable(getString(R.string.programme_key));

        //--------  preparation de la toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.activity_evt_create_title));

        // Context.getColor(int) needs API 23, so older devices keep the toolbar's default title
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            toolbar.setTitleTextColor(getColor(R.color.background_uptv_blue));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        chaineImg = findViewById(R.id.frag_prog_detail_icon_channel);

        if (programmeSelected != null) {
            // The channel icon is picked from the channel number, not from the program itself.
            chaineImg.setImageResource(ChainesIconUtils.getIconDrawable(programmeSelected.getChannel().getNumber()));
        } else {
            chaineImg.setVisibility(View.GONE);
        }

        evt_title = findViewById(R.id.activity_evenement_title);
        if (programmeSelected != null) {
            evt_title.setText(programmeSelected.getTitle());
        } else{
            evt_title.requestFocus();
            // With no program the title is the only thing to enter, so focus and the soft keyboard
            // are forced onto it.
            DUtils.forceShow(EvenementCreateActivity.this);
        }

        evt_guests = findViewById(R.id.activity_evenement_participants);

        TextView prog_title = findViewById(R.id.activity_evt_prog_title);
        if (programmeSelected != null) {
            prog_title.setText(programmeSelected.getTitle());
        } else {
           prog_title.setVisibility(View.GONE);
        }

        TextView prog_horaire = findViewById(R.id.activity_evt_prog_horaire);
        if (programmeSelected != null) {
        try {
            // Start and stop are each formatted and joined, giving "start - stop"; if formatting
            // throws, the trace is printed and the view keeps its layout text.
            String heure_diffusion = StringUtils.formateHeureMessage(programmeSelected.getStart()) + " - " + StringUtils.formateHeureMessage(programmeSelected.getStop());
                prog_horaire.setText(heure_diffusion);
            } catch (Exception e) {
            e.printStackTrace();
        }
        } else {
            prog_horaire.setVisibility(View.GONE);
        }

        // The reminder block only applies to a program, so it is hidden for a standalone event.
        if (programmeSelected == null)
            findViewById(R.id.activity_evenement_layout_rappel).setVisibility(View.GONE);

        TextView prog_categorie = findViewById(R.id.activity_evt_prog_categorie);
        if (programmeSelected != null) {
            // For category "Sport", subcategory "Football" and duration 90 the text becomes "Sport
            // - Football - 90 min".
            String strCategorie = programmeSelected.getCategory() + " - " + programmeSelected.getSubCategory();
            strCategorie += " - " + programmeSelected.getDuration() + " min";
            prog_categorie.setText(strCategorie);
        } else {
            prog_categorie.setVisibility(View.GONE);
        }

        imageProg = findViewById(R.id.activity_programme_image);

        if (programmeSelected != null) {
            // An empty thumbnail skips loading, leaving imageProg with whatever the layout gives
            // it.
            if (programmeSelected.getThumbnail().length() > 0) {
                Picasso.with(this).load(programmeSelected.getThumbnail()).centerCrop().fit().into(imageProg, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // Resumes the postponed enter transition only once the image is drawn; on
                        // error the view is hidden instead.
                        supportStartPostponedEnterTransition();
                    }

                    @Override
                    public void onError() {
                        imageProg.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            // A standalone event shows a fixed permanent-event icon in place of a thumbnail.
            imageProg.setImageResource(R.drawable.icone_evenement_permanent);

        }

        Button evt_valide = findViewById(R.id.activity_evt_prog_validate);
        evt_valide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createEvent();
            }
        });


        ImageButton btnFriend = findViewById(R.id.activity_evenement_btn_friend);
        btnFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListUsers();
            }
        });

    }


    private void setupWindowAnimation() {

        // Window transitions exist from Lollipop on; the fade plays when this activity closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fade fade = new Fade();
            EvenementCreateActivity.this.getWindow().setReturnTransition(fade);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    /**
     * la fonction cree un tableau a partir de la liste des amis selectionnes
     */
    private JSONObject makeGuestsJsonObject () {
        // Builds {"list": [...]} from the ids of selectedFriends in list order, e.g. ids "a" and
        // "b" give {"list":["a","b"]}; if the put fails the trace is printed and the object is
        // returned without "list".
        JSONObject jsonGuests = new JSONObject();
        JSONArray guests = new JSONArray();

        for (Friend itemFriend : selectedFriends) {
            guests.put(itemFriend.getId());
        }
        try {
            jsonGuests.put("list",guests);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonGuests;
    }

    /**
     * la fonction permet de lancer le composant FriendsActivity
     * REQUEST_FRIENDS
     */
    private void showListUsers() {

        Intent mIntent = new Intent(this, FriendsActivity.class);
        // The answer comes back to onActivityResult tagged with REQUEST_FRIENDS.
        ActivityCompat.startActivityForResult(EvenementCreateActivity.this, mIntent, REQUEST_FRIENDS, null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_FRIENDS) {
            if (resultCode == RESULT_OK) {
                // FriendsActivity only returns RESULT_OK with a non-empty list, so a cancelled
                // pick keeps the earlier selection while a validated one replaces it.
                selectedFriends = (ArrayList<Friend>) data.getSerializableExtra(getString(R.string.friends_key));
                String guests = "";
                for (Friend itemFriend : selectedFriends) {
                    // The separator is added only after the first name, so "Ann" and "Bob" give
                    // "Ann, Bob".
                    guests += (guests.length() == 0 ? "" : ", ") + itemFriend.getFirstname();
                }
                evt_guests.setText(guests);
            }
        }
    }

    private void createEvent() {

        // Only an empty title is refused; a title of spaces passes.
        if (evt_title.getText().toString().length() == 0) {
            Toast.makeText(this, "Veuillez saisir un titre pour l'évènement.", Toast.LENGTH_LONG).show();
            evt_title.requestFocus();
            return;
        }

        DUtils.forceHide(EvenementCreateActivity.this, evt_title);

        QueryPostEvent postEvent = new QueryPostEvent(EvenementCreateActivity.this, this);

        if (programmeSelected != null) {

            // Both branches send the same title and the same two fixed strings; only the first
            // argument differs, an empty string when there is no program.
            postEvent.execute(
                    programmeSelected.getId(),
                    evt_title.getText().toString(),
                    "false",
                    ""
            );

        } else {
            postEvent.execute("",
                    evt_title.getText().toString(),
                    "false",
                    ""
            );

        }

        // The loading panel stays up until onPostEvent hides it.
        animeLoading(true);

    }

    @Override
    public void onPostEvent(UptvBddInfo info) {

        animeLoading(false);
        if (info != null) {

            try {
               // An eventId in the answer means the event exists, and the guests are then attached
               // to it even when none were chosen; otherwise the server message is shown and the
               // screen stays open.
               if (info.hasKey("eventId")) {
                   String eventId = info.getValue("eventId");
                   JSONObject list = makeGuestsJsonObject();
                   QueryAddEventGuests addGuests = new QueryAddEventGuests(EvenementCreateActivity.this, this);
                   addGuests.execute(eventId, list);

               } else {
                   String serveurMessage = info.getMessage();
                   Toast.makeText(EvenementCreateActivity.this, serveurMessage, Toast.LENGTH_LONG).show();
               }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while reading the answer or starting the guest query ends here with
                // a generic message.
                Toast.makeText(EvenementCreateActivity.this, "La requête a échoué.", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onAddEventGuests(UptvBddInfo info) {

        if (info != null) {
            // Only a non-null answer closes the screen; the result carries no data, and a null
            // answer leaves the screen open silently.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_evenement_create;

    }

}
