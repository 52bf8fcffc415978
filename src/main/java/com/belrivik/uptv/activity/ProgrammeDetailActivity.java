/*
 * Shows one programme passed in the launch intent: its title, channel icon and image, and, once
 * its details arrive, a tabbed pager. Details and the live preview are requested once the
 * shared-element enter transition ends, or straight away when there is none. onGetDetailsProgramme
 * fills the Program and then builds the pager. TestUrlLiveValide checks the channel stream and
 * reports to urlLiveValide, which swaps the image for the VideoView and keeps the URL for casting.
 * A Cast session listener is attached between onResume and onPause. The event button opens
 * EvenementCreateActivity with shared elements, and the zap button returns the channel to the
 * caller.
 */
package com.belrivik.uptv.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Transition;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.adapters.ProgrammeDetailPagerAdapter;
import com.belrivik.uptvlib.activity.AbstractUpTvActivity;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.bdd.web.query.QueryGetDetailsProgramme;
import com.belrivik.uptvlib.bdd.web.query.onProgramme;
import com.belrivik.uptvlib.util.ChainesIconUtils;
import com.belrivik.uptvlib.util.TestUrlLiveValide;
import com.belrivik.uptvlib.util.onUrlLiveValide;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgrammeDetailActivity extends AbstractUpTvActivity implements onProgramme, onUrlLiveValide {

    /**
     * Request code for EvenementCreateActivity, checked in onActivityResult.
     */
    private int REQUEST_CREATE_EVT = 1001;

    // ViewPager
    protected ViewPager viewPager;
    protected TabLayout tabLayout;

    // Connexion chromecast
    CastContext mcastContext;
    private CastSession mCastSession;
    private SessionManager mSessionManager;
    /**
     * One listener instance is kept so that onPause removes the same object onResume added.
     */
    private final SessionManagerListener mSessionManagerListener = new SessionManagerListenerImpl();

    ProgrammeDetailPagerAdapter progAdapter;
    Program programmeSelected = null;
    /**
     * onTransitionCancel calls onTransitionEnd directly, so this flag limits details and preview
     * to one load per instance even if both callbacks run.
     */
    boolean bDataLoaded = false;

    // Controls
    private Toolbar toolbar;
    CollapsingToolbarLayout collapsing_toolbar;
    private ImageView imageProg;
    private ImageView chaineImg;
    private VideoView liveProg;

    // url TV
    String urlTV;
    /**
     * Marker that splits the server description into description and critique in
     * onGetDetailsProgramme.
     */
    private String KEY_CRITIQUE = "Critique : ";


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupWindowAnimation();
        Intent intent = getIntent();
        // The caller must put a Bundle under the "bundle" extra holding the Program under
        // programme_key; createEvenement passes the Program on in the same shape.
        Bundle bundle = intent.getParcelableExtra("bundle");
        programmeSelected = bundle.getParcelable(getString(R.string.programme_key));

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);

        collapsing_toolbar = findViewById(R.id.collapsing_toolbar);
        collapsing_toolbar.setTitle(programmeSelected.getTitle());
        collapsing_toolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBarInvisible);
        collapsing_toolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);

        chaineImg = findViewById(R.id.frag_prog_detail_icon_channel);
        // The channel number selects the icon drawable; showProgramPreview also uses it to find
        // the stream URL.
        chaineImg.setImageResource(ChainesIconUtils.getIconDrawable(programmeSelected.getChannel().getNumber()));

        imageProg = findViewById(R.id.activity_programme_image);

        liveProg = findViewById(R.id.activity_programme_live);

        mcastContext = CastContext.getSharedInstance(this);
        // The session manager is fetched once here; its listener is attached only while the
        // activity is resumed.
        mSessionManager = mcastContext.getSessionManager();

        // L'image de presentation...
        if (programmeSelected.getThumbnail().length() > 0) {

            Picasso.with(this).load(programmeSelected.getThumbnail()).centerCrop().fit().into(imageProg, new Callback() {
                @Override
                public void onSuccess() {
                    supportStartPostponedEnterTransition();
                }

                @Override
                public void onError() {
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && savedInstanceState == null) {

            // Details and the live preview start when the shared-element enter transition ends or
            // is cancelled. A screen made anew (rotation, process restore) runs no enter
            // transition, and below Lollipop there is none: both load at once below.
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {

                    // Chargement de la preview si le programme est en cours de lecteur...
                    if (!bDataLoaded) {
                        getDetailsProgramme();
                        showProgramPreview(); // L'extration de l'url se fait dans cette methode.
                    }
                    bDataLoaded = true;


                }


                @Override
                public void onTransitionCancel(Transition transition) {
                    // A cancelled transition takes the same path as a finished one, after showing
                    // a toast.
                    Toast.makeText(getApplicationContext(), "onTransitionCancel", Toast.LENGTH_LONG).show();
                    onTransitionEnd(transition);
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        } else {
            // Shown whenever this branch runs; the details and preview then load immediately.
            Toast.makeText(getApplicationContext(), "No Transition", Toast.LENGTH_LONG).show();
            getDetailsProgramme();
            showProgramPreview();
            bDataLoaded = true;
        }

        Button bCreateEVT = findViewById(R.id.actvivit_detail_prog_btn_evt);
        Button bLikeProg = findViewById(R.id.actvivit_detail_prog_btn_like);
        Button bZapperProg = findViewById(R.id.actvivit_detail_prog_btn_zapper);

        bCreateEVT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createEvenement();
            }
        });

        bLikeProg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        bZapperProg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launch intent is returned with the programme's channel added and RESULT_OK,
                // so the caller can switch to that channel.
                Intent returnIntent = getIntent();
                returnIntent.putExtra(getString(R.string.programme_channel_key), programmeSelected.getChannel());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        // The current session is cached and the listener added before super.onResume.
        mCastSession = mSessionManager.getCurrentCastSession();
        mSessionManager.addSessionManagerListener(mSessionManagerListener);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mSessionManager.removeSessionManagerListener(mSessionManagerListener);
        // The cached session is dropped so no stale session is used while paused.
        mCastSession = null;
    }

        /**
     * Permet d'injecter les tabs et le view pager avec ses differents programmes.
     */
    private void initViewPager() {

        // Called only after a successful details response, so the pages are built once the Program
        // holds its details. The offscreen limit keeps up to three pages alive on each side.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        progAdapter = new ProgrammeDetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(progAdapter);
        viewPager.setOffscreenPageLimit(3); // Prechargement
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Permet d'extraire l'url valide de la chaine TV en lecture actuellement
     */
    private void showProgramPreview() {

        // Recuperation de l'url de la chaine avec le nombre de la chaine
        String url = getString(ChainesIconUtils.getChannelLive(programmeSelected.getChannel().getNumber()));

        // Only a programme airing now has its stream tested; for any other the video view is
        // hidden and urlTV stays null.
        if (programmeSelected.isPlaying(new Date())) {
            // Le programme est en cours de lecture, la connexion a la chaine peut etre tentee
            TestUrlLiveValide testUrl = new TestUrlLiveValide(this);
            testUrl.execute(url);
        } else {
            liveProg.setVisibility(View.GONE);
        }
    }

    @Override
    public void urlLiveValide(String url) {

        // The URL is stored even when null, so a failed test also blocks casting.
        this.urlTV = url;

        if (url != null) {
            try {
                // INVISIBLE keeps the image's layout space, so the header keeps its size while the
                // video plays over it.
                imageProg.setVisibility(View.INVISIBLE);
                liveProg.setVisibility(View.VISIBLE);
                liveProg.setVideoURI(Uri.parse(url));
                liveProg.start();

            } catch (Exception e) {
                // Probleme de player
                e.printStackTrace();
                liveProg.setVisibility(View.GONE);
            }
        } else {
            // Ici l'URL recupere n'est pas valide, neanmoins on peut continuer l'affichage des nouvelles machins
            // Les elements relatives au player sont masque.
            liveProg.setVisibility(View.GONE);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();

        // Ajout du menu de connexion vers les appareils compatibles chromecast
        inflater.inflate(R.menu.cast_menu, menu);
        // Binds the cast route button to the item inflated from cast_menu.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }

    /**
     * Permet de cree un nouvelle evenement pour le programme selectionne
     */
    private void createEvenement() {

        Intent evenementActivityIntent = new Intent(ProgrammeDetailActivity.this, EvenementCreateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(getString(R.string.programme_key), programmeSelected);
        evenementActivityIntent.putExtra("bundle", bundle);

        // The image and channel icon are shared under names from string resources; the target
        // activity must use the same transition names.
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this,
                        Pair.create(findViewById(R.id.activity_programme_image), getResources().getString(R.string.programme_image_key)),
                        Pair.create(findViewById(R.id.frag_prog_detail_icon_channel), getResources().getString(R.string.programme_channel_key))
                );


        ActivityCompat.startActivityForResult(this, evenementActivityIntent, REQUEST_CREATE_EVT, options.toBundle());
    }

    /**
     * Retourne le programme selectionnee.
     *
     * @return le programme selectionne
     */
    public Program getSelectedProgramme() {
        return programmeSelected;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimation() {

        // Sets a Fade return transition only on Lollipop and above; older versions keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fade fade = new Fade();
            getWindow().setReturnTransition(fade);
        }


    }

    /**
     * Recuperation des details supplementaire du programme
     */
    private void getDetailsProgramme() {
        // The spinner turns on after the query starts; onGetDetailsProgramme turns it off before
        // parsing.
        new QueryGetDetailsProgramme(this, this).execute(programmeSelected.getId());
        animeLoading(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //Check to see which intent was finished.
        if (requestCode == REQUEST_CREATE_EVT) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, getString(R.string.activity_programme_evt_ok), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_programme_detail;
    }

    @Override
    public void onGetAllProgramme(UptvBddInfo model) {

    }

    @Override
    public void onGetDetailsProgramme(UptvBddInfo model) {
        animeLoading(false);
        if (model != null) {
            try {
                if (model.isSuccess()) {


                    // subCategory and description are optional, but likers, credits.directors and
                    // credits.actors are required. A missing one throws, leading to the failure
                    // toast, and the pager is not built.
                    JSONObject program = model.getJSONObject("program");

                    if (program.has("subCategory"))
                        programmeSelected.setSubCategory(program.getString("subCategory"));
                    JSONArray likersArray = program.getJSONArray("likers");

                    JSONArray creditsDirectorArray = program.getJSONObject("credits").getJSONArray("directors");
                    JSONArray creditsActorArray = program.getJSONObject("credits").getJSONArray("actors");


                    // add* calls append to the Program, which bDataLoaded keeps to one details
                    // load per instance.
                    for (int indx = 0; indx < likersArray.length(); indx++)
                        programmeSelected.addLiker(likersArray.getString(indx));

                    for (int j = 0; j < creditsDirectorArray.length(); j++)
                        programmeSelected.addDirector(creditsDirectorArray.getString(j));

                    for (int k = 0; k < creditsActorArray.length(); k++)
                        programmeSelected.addActor(creditsActorArray.getString(k));

                    if (program.has("description")) {
                        String description = program.getString("description");
                        int taille = description.length();

                        // For "Un film. Critique : Très bon." the marker sits at index 9, giving
                        // description "Un film. " and critique "Très bon.". A marker at index 0,
                        // or none, takes the else branch: the whole text becomes the description
                        // and the critique is empty.
                        if (description.indexOf(KEY_CRITIQUE) > 0) {
                            int iStartCritique = description.indexOf(KEY_CRITIQUE);
                            programmeSelected.setDescription(description.substring(0, iStartCritique));
                            programmeSelected.setCritique(description.substring(iStartCritique + KEY_CRITIQUE.length(), description.length()));
                        } else {
                            programmeSelected.setDescription(description.substring(0, taille));
                            programmeSelected.setCritique(description.substring(taille, description.length()));
                        }
                    }

                    // The pager is built only on a successful response, after the Program has been
                    // filled.
                    initViewPager();

                } else {
                    String message = model.getMessage();
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "La requête a échoué.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Listeners de la connexion au devices chromecast
     */
    private class SessionManagerListenerImpl implements SessionManagerListener {

        @Override
        public void onSessionStarting(Session session) {
            // Local playback stops as soon as a cast session begins starting.
            liveProg.stopPlayback();
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {

            // Media is loaded only when a valid stream was found. What is sent is a fixed JPEG
            // image with STREAM_TYPE_NONE and the programme title as metadata.
            if (urlTV != null) {

                MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, programmeSelected.getTitle());

                MediaInfo mediaInfo = new MediaInfo.Builder("http://media.example/uploads/preview.jpg").
                        setContentType("image/jpeg")
                        .setStreamType(MediaInfo.STREAM_TYPE_NONE)
                        .setMetadata(mediaMetadata)
                        .build();


                // The session is re-read because the cached one may predate this newly started
                // session; load is told to autoplay.
                mCastSession = mSessionManager.getCurrentCastSession();
                RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
                remoteMediaClient.load(mediaInfo, true);

            }

        }

        @Override
        public void onSessionStartFailed(Session session, int i) {
            Log.d("Session Chromecast ", "Failed");
        }

        @Override
        public void onSessionEnded(Session session, int i) {
            // Ending the cast session closes this screen.
            finish();
        }

        @Override
        public void onSessionResumed(Session session, boolean b) {

        }

        @Override
        public void onSessionResumeFailed(Session session, int i) {

        }

        @Override
        public void onSessionSuspended(Session session, int i) {
        }

        @Override
        public void onSessionEnding(Session session) {

        }

        @Override
        public void onSessionResuming(Session session, String s) {

        }
    }

}
