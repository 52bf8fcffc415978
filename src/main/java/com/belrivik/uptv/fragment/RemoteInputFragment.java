/*
 * Turns a phone screen into a TV remote: touches on buttons, a D-pad, a trackpad and a gamepad
 * become key down/up pairs sent through an attached RemoteInterface, and remote IME requests are
 * mirrored in a hidden overlay editor whose input is forwarded back the same way. A banner above
 * the controls shows the program now playing on the selected channel, taken from the hosting
 * activity's program list and moved by the channel buttons. Everything sent to the TV goes through
 * mRemoteInterface, and each sending path silently does nothing until attachRemoteInterface has
 * been called. The views must be inflated by onCreateView before setControlMode, the listeners or
 * the banner can run, because they dereference those view fields without checks.
 */
package com.belrivik.uptv.fragment;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputContentInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivik.uptv.R;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.framework.ComparatorOrder;
import com.belrivik.uptvlib.animation.LayoutAnimationHeart;
import com.belrivik.uptvlib.bdd.locale.UpTvProviderUtils;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.bdd.web.content.User;
import com.belrivik.uptvlib.bdd.web.query.QueryPostEvent;
import com.belrivik.uptvlib.bdd.web.query.onEvent;
import com.belrivik.uptvlib.util.ChainesIconUtils;
import com.google.android.tv.remote.DpadView;
import com.google.android.tv.remote.GamepadView;
import com.google.android.tv.remote.ImeInterceptView;
import com.google.android.tv.remote.RemoteInterface;
import com.google.android.tv.remote.RemotePreferences;
import com.google.android.tv.remote.SpeechOrbView;
import com.google.android.tv.remote.TrackpadView;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Fragment for the remote screen; it also receives query callbacks as onEvent, and only
 * onPostEvent reacts to them.
 */
public class RemoteInputFragment extends Fragment implements onEvent {
    /**
     * Modulus applied to the running count of D-pad key events in handleDpadKeyEvent.
     */
    private static final int DPAD_EVENT_MULTIPLE = 10;

    private static final boolean ENABLE_DISCRETE_UP_DOWN = true;
    private static final float HINT_TEXT_ALPHA_FOCUSED = 1.0f;
    private static final float HINT_TEXT_ALPHA_UNFOCUSED = 0.5f;
    private static final float HINT_TEXT_SCALE_FOCUSED = 1.0f;
    private static final float HINT_TEXT_TRANSLATION_Y_FOCUSED = 0.0f;
    private static final String KEY_NEXT_PLAY_PAUSE_KEYCODE = "next_play_pause_keycode";
    private static final String TAG = "ATVRemote.RemoteInput";
    private static final boolean DEBUG = false;



    /**
     * Number of the channel shown in the banner; it starts at 0, is set to 1 by the first
     * onViewCreated, then moves by plus or minus one per channel button press, with no lower or
     * upper bound.
     */
    int currentChannel = 0;


    private SpeechOrbView mSpeechOrb;
    private TextView mHint;
    /**
     * Set by showIme and cleared when the keyboard is hidden; a null value makes the overlay show
     * no hint.
     */
    private EditorInfo mEditorInfo;
    /**
     * Also set by showIme, but unlike mEditorInfo it is not cleared on hide, so a later
     * toggleKeyboard shows the last text again.
     */
    private ExtractedText mText;
    private ImeInterceptView mTextCapture;
    private View mTextCaptureRoot;
    // Used to clean up hint textview opacity & location after the first
    // character is typed.
    private int mLastSeenTextLength;
    /**
     * Count of completed D-pad, trackpad and gamepad key events; reset to 0 by onCreateView and by
     * each setControlMode call.
     */
    private int mDpadKeyEventsSeen;
    private RelativeLayout mLayoutCounter;
    private TextView mCounter;
    private RemoteInterface mRemoteInterface = null;
    private boolean mKeyboardVisible = false;
    /**
     * Key code the next play/pause press will send; it alternates between play and pause and
     * survives recreation through onSaveInstanceState and onCreate.
     */
    private int mNextPlayPauseKeyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
    private TrackpadView mTrackpad;
    private GamepadView mGamepadView;
    private RelativeLayout mDpadLayout;
    private DpadView mDpad;
    private ViewGroup mNavContainer;
    private ViewGroup mGamepad;
    private LayoutAnimationHeart mAnimeHeart;
    private ImageView mIconeProg;
    private ImageView mIconChannel ;
    private TextView mProgTitle ;
    private TextView mProgHoraires;
    private ProgressBar mProgTimeline;
    /**
     * Programs that were playing when initBandeauProgramme last ran, sorted by ComparatorOrder;
     * null until the host activity supplies a list.
     */
    ArrayList<Program> listProgramsNow;
    /**
     * Program from listProgramsNow whose channel number equals currentChannel, or null when none
     * matches; createEvent does nothing while it is null.
     */
    Program programCurrentChannel = null;


    private TrackpadView.Listener mTrackpadListener = new TrackpadViewListener();
    private GamepadView.Listener mGamepadListener = new GamePadListener();
    private DpadView.Listener mDpadViewListener = new DpadViewListener();

    /**
     * Only the mic button reacts to clicks; every other button acts in mButtonTouchListener, which
     * returns false so this click listener still fires.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.mic_btn) {
                toggleVoice();
            }
        }
    };
    /**
     * One shared touch listener for all buttons that picks the key code from the view id.
     */
    private View.OnTouchListener mButtonTouchListener = new RemoteKeyTouch();
    /**
     * Forwards the overlay editor's input-connection calls to the remote interface; installed on
     * each new overlay by getInterceptor.
     */
    private final ImeInterceptView.Interceptor mInterceptor = new InterceptorAction();



    /**
     * Required by onEvent; guest callbacks are ignored here.
     */
    @Override
    public void onAddEventGuests(UptvBddInfo uptvBddInfo) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_remote_input, container, false);
        // Reset on every inflation so a recreated view starts counting D-pad events from zero.
        mDpadKeyEventsSeen = 0;
        mDpadLayout = rootView.findViewById(R.id.dpad_layout);
        mDpad = rootView.findViewById(R.id.dpad);
        mDpad.setListener(mDpadViewListener);

        mTrackpad = rootView.findViewById(R.id.trackpad);
        mTrackpad.setListener(mTrackpadListener);

        mNavContainer = rootView.findViewById(R.id.nav_container);

        mGamepad = rootView.findViewById(R.id.gamepad_layout);
        mGamepadView = rootView.findViewById(R.id.gamepad);
        mGamepadView.setListener(mGamepadListener);

        // The gamepad view is given the joystick view from this layout so it can drive it.
        mGamepadView.initialize(rootView.findViewById(R.id.gp_joystick));

        // Setup Bandeau block
        mAnimeHeart = rootView.findViewById(R.id.info_prog_heart);
        mIconeProg = rootView.findViewById(R.id.frag_prog_icone_prog);
        // Tapping the program icon posts an event for the program currently shown in the banner.
        mIconeProg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createEvent();
            }
        });
        mIconChannel = rootView.findViewById(R.id.frag_prog_icon_channel);
        mProgTitle = rootView.findViewById(R.id.frag_prog_title);
        mProgHoraires = rootView.findViewById(R.id.frag_prog_horaires);
        mProgTimeline = rootView.findViewById(R.id.frag_prog_timeline);
        mLayoutCounter = rootView.findViewById(R.id.frag_prog_layout_counter);
        mCounter = rootView.findViewById(R.id.badge_counter_text);

        // Every listed button gets both the shared click and touch listeners; a missing id in the
        // layout would make setupButton throw on a null view.
        setupButton(rootView.findViewById(R.id.uptv_btn));
        setupButton(rootView.findViewById(R.id.btn_red));
        setupButton(rootView.findViewById(R.id.btn_green));
        setupButton(rootView.findViewById(R.id.btn_yellow));
        setupButton(rootView.findViewById(R.id.btn_blue));

        setupButton(rootView.findViewById(R.id.record_btn));
        setupButton(rootView.findViewById(R.id.power_btn));
        setupButton(rootView.findViewById(R.id.tv_btn));
        setupButton(rootView.findViewById(R.id.channel_down));
        setupButton(rootView.findViewById(R.id.channel_up));
        setupButton(rootView.findViewById(R.id.volume_down));
        setupButton(rootView.findViewById(R.id.volume_up));

        setupButton(rootView.findViewById(R.id.back_btn));
        setupButton(rootView.findViewById(R.id.home_btn));

        // The mic button is kept as a SpeechOrbView so the voice methods can switch its listening
        // display.
        mSpeechOrb = rootView.findViewById(R.id.mic_btn);
        setupButton(rootView.findViewById(R.id.mic_btn));

        setupButton(rootView.findViewById(R.id.gp_back_btn));
        setupButton(rootView.findViewById(R.id.gp_home_btn));
        setupButton(rootView.findViewById(R.id.play_pause_btn));
        setupButton(rootView.findViewById(R.id.gp_button_center));



        // Applies the saved control mode now that the D-pad, trackpad and gamepad views exist;
        // onResume applies it again.
        setControlMode(RemotePreferences.getControlMode(getActivity()));

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restart next key press from previous state.
            mNextPlayPauseKeyCode = savedInstanceState.getInt(
                    KEY_NEXT_PLAY_PAUSE_KEYCODE, KeyEvent.KEYCODE_MEDIA_PLAY);
        }
        // Needed so onCreateOptionsMenu is called and the remote menu is added to the action bar.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_remote_menu, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled; unknown ids return false so the host can
        // handle them.
        switch (item.getItemId()) {
            case R.id.menu_action_remote_install:
                sendAppliTV();
                return true;
            case R.id.menu_action_remote_sendconf:
                sendConfigTV();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBandeauProgramme();
        // On the first view currentChannel is 0, so it moves to channel 1; a recreated view keeps
        // the channel it had by passing 0.
        updateBandeauProgramme(currentChannel == 0 ? 1 : 0);
    }

    /**
     * Posts the banner's current program as a new event; the result comes back asynchronously
     * through onPostEvent.
     */
    private void createEvent() {
        if (programCurrentChannel == null) {
            return;
        }
        QueryPostEvent queryPostEvent = new QueryPostEvent(this, getContext());
        queryPostEvent.execute(
                programCurrentChannel.getId(),
                programCurrentChannel.getTitle().toString(),
                "",
                "");
    }

    /**
     * Builds listProgramsNow from the host's program list, keeping each program playing at this
     * instant; it leaves the field untouched when the host is not a HomeActivity or returns null.
     */
    public void initBandeauProgramme(){
        ArrayList<Program> listProgrammes = getActivity() instanceof HomeActivity ? ((HomeActivity)getActivity()).getListProgrammes() : null;
        if (listProgrammes != null){

            listProgramsNow = new ArrayList<>();

            // One timestamp is used for the whole scan, so every program is tested against the
            // same moment.
            Date dateNow = new Date();
            for (Program prog :
                    listProgrammes) {
                if (prog.isPlaying(dateNow)){
                    listProgramsNow.add(prog);
                }
            }
            Collections.sort(listProgramsNow, new ComparatorOrder());

        }
    }

    /**
     * Shifts currentChannel by selection (+1, -1 or 0) and redraws the banner for the program
     * playing on the resulting channel.
     */
    public void updateBandeauProgramme(int selection){
        currentChannel = currentChannel + selection;
        // The list is built lazily only while it is null, so once built it is not refreshed and
        // keeps the programs playing at build time.
        if (null == listProgramsNow){
            initBandeauProgramme();
        }

        if (listProgramsNow != null) {
            // Cleared before the search so a channel with no matching program leaves it null; in
            // that case the banner views are not updated and keep showing the previous program.
            programCurrentChannel = null;
            for (Program showProg :
                    listProgramsNow) {
                if (showProg.getChannel().getNumber() == currentChannel){
                    programCurrentChannel = showProg;
                    break;
                }
            }

            if (programCurrentChannel != null) {
                // hack
                if (currentChannel == 6){
                    mLayoutCounter.setVisibility(View.VISIBLE);
                    mCounter.setText("2");
                    mAnimeHeart.startAnimation();
                }else {
                    mLayoutCounter.setVisibility(View.GONE);
                    mAnimeHeart.reset();
                }
                mIconChannel.setImageResource(ChainesIconUtils.getIconDrawable(currentChannel));
                mProgTitle.setText(programCurrentChannel.getTitle());
                // Shows the time range as start and end joined by " - ".
                mProgHoraires.setText(programCurrentChannel.getHeureDebut()+" - "+programCurrentChannel.getHeureFin());
                mProgTimeline.setProgress(programCurrentChannel.getProgression());
            }
        }
    }

    /**
     * Callback for the query started in createEvent; a null result or a fragment no longer
     * attached is ignored.
     */
    @Override
    public void onPostEvent(UptvBddInfo uptvBddInfo) {
        // An answer that comes after the remote was left has no screen to show.
        if (uptvBddInfo != null && isAdded()) {
            try {
                // An answer with an eventId opens the event screen: the id is placed on the
                // activity's intent as param2, with param1 set to event_msg, before HomeActivity
                // shows the event fragment, which reads them from there.
                if (uptvBddInfo.hasKey("eventId")) {
                    String eventId = uptvBddInfo.getValue("eventId");
                    Intent intent = getActivity().getIntent();
                    intent.putExtra("param1", "event_msg");
                    intent.putExtra("param2", eventId);
                    ((HomeActivity) getActivity()).createAndShowEvenementFragment();
                } else {
                    String message = uptvBddInfo.getMessage();
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                String message = "La requ\u00eate a \u00e9chou\u00e9.";
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends a market details intent to the TV through the remote interface; nothing happens if no
     * interface is attached.
     */
    public void sendAppliTV(){

        Intent storeIntent = new Intent().setData(Uri.parse("market://details?id=com.belrivik.androidtv"));
        // A new-task flag is set because the intent is started on the TV side, outside any
        // existing task.
        storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (mRemoteInterface != null) mRemoteInterface.sendIntent(storeIntent);
    }

    /**
     * Sends an explicit launch intent for another package's splash activity, carrying the stored
     * user's email and password as extras keyed by string resources.
     */
    public void sendConfigTV(){
        User user = UpTvProviderUtils.Factory.get(getActivity()).getUser();

        String packageName = "com.belrivik.androidtv";
        String className = "com.belrivik.androidtv.activity.SplashScreen";

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(packageName, className));

        // use the Bundle to send multiple extras
        Bundle b = new Bundle();
        b.putString(getString(R.string.user_email), user.getEmail());
        b.putString(getString(R.string.user_password), user.getPassword());
        intent.putExtras(b);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (mRemoteInterface != null) mRemoteInterface.sendIntent(intent);

    }

    /**
     * Sends an explicit launch intent for the other package's web activity with the address to
     * show in the site extra.
     */
    public void showUptvTV(){
        String packageName = "com.belrivik.androidtv";
        String className = "com.belrivik.androidtv.activity.WebActivity";

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(packageName, className));

        intent.putExtra("site","http://camera.example:6003/axis-cgi/mjpg/video.cgi?resolution=640x480&amp;dummy=1468006780609");

        if (mRemoteInterface != null) mRemoteInterface.sendIntent(intent);
    }

    /**
     * Asks the TV to view one channel by content URI; this goes through the host's client service
     * rather than mRemoteInterface, and it casts the activity to HomeActivity unconditionally.
     */
    public void changeChannel(){
        Uri channelUri = Uri.parse("content://android.media.tv/channel/4728");
        Intent storeIntent = new Intent(Intent.ACTION_VIEW,channelUri);
        ((HomeActivity)getActivity()).mClientService.sendIntent(storeIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on resume so a control mode changed in preferences while paused takes effect.
        setControlMode(RemotePreferences.getControlMode(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any touch state left in the trackpad when the screen is paused.
        mTrackpad.reset();
    }

    @Override
    public void onDetach() {
        // Hides and removes the IME overlay before detaching, while the activity and its window
        // are still reachable.
        hideIme();
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves which of play or pause the next press must send so the toggle does not restart
        // after recreation.
        outState.putInt(KEY_NEXT_PLAY_PAUSE_KEYCODE, mNextPlayPauseKeyCode);
    }

    /**
     * Every key, voice, intent and text call in this fragment goes through this interface and is
     * skipped while it is null.
     */
    public void attachRemoteInterface(RemoteInterface remoteInterface) {
        mRemoteInterface = remoteInterface;
    }

    public void toggleKeyboard() {
        setKeyboardVisible(!mKeyboardVisible);
    }

    /**
     * Stores the request even when the fragment is not attached; the keyboard is only shown when
     * there is an activity to add the overlay to.
     */
    public void showIme(EditorInfo editorInfo, ExtractedText text) {
        mEditorInfo = editorInfo;
        mText = text;
        if (getActivity() != null) {
            setKeyboardVisible(true);
        }
    }

    public void hideIme() {
        setKeyboardVisible(false);
    }

    private void handleDpadKeyEvent() {
        // The remainder is computed before the increment, so for the 13th event it is 12 % 10 = 2.
        int multipleEvent = (mDpadKeyEventsSeen % DPAD_EVENT_MULTIPLE);
        mDpadKeyEventsSeen++;
    }

    /**
     * Shows or hides the overlay editor that captures typing for the remote IME request, keeping
     * mKeyboardVisible in step.
     */
    private void setKeyboardVisible(boolean visible) {
        mKeyboardVisible = visible;
        if (mKeyboardVisible) {
            // Creates and attaches the overlay on first use; later calls reuse the same editor
            // until it is hidden.
            mTextCapture = getInterceptor();
            mTextCapture.setEditorInfo(mEditorInfo);
            // Restores the remote field's text and selection so typing continues where the TV's
            // cursor is.
            if (mText != null) {
                mTextCapture.setText(mText.text);
                mTextCapture.setSelection(mText.selectionStart, mText.selectionEnd);
            }
            mTextCapture.showKeyboard();
            if (mEditorInfo != null) {
                mHint.setText(mEditorInfo.hintText);
                // The hint line is hidden when the request carries no hint text, so no empty line
                // is left.
                if (TextUtils.isEmpty(mEditorInfo.hintText)){
                    mHint.setVisibility(View.GONE);
                }
                else {
                    mHint.setVisibility(View.VISIBLE);
                }
            }
            else {
                mHint.setText("");
                mHint.setVisibility(View.GONE);
            }
        } else if (mTextCapture != null) {
            mTextCapture.hideKeyboard();
            mTextCapture.setEditorInfo(null);
            mTextCapture.setText(null);
            mTextCapture.setSelection(0, 0);
            // Reset the state of this frag as the keyboard is hidden so
            // the info related to the request is no longer valid.
            mEditorInfo = null;

            // Remove mTextCaptureRoot containing the mHint textview once
            // the animation duration has elapsed.
            final View localReference = mTextCaptureRoot;
            // The overlay is removed only after one animation duration; the root is captured in a
            // local first because mTextCaptureRoot is replaced if the keyboard is shown again
            // before the delay ends.
            Handler delayHider = new Handler();
            delayHider.postDelayed(new RemoveView(localReference),
                    localReference.getContext().getResources().getInteger(R.integer.val_animationDuration));
            // Hides the overlay at once; the delayed task then removes it from the view tree.
            mTextCaptureRoot.setAlpha(0.0f);
            // null-out reference.
            mTextCapture = null;
        }
    }

    /**
     * Demo:
     * Packages up a bunch of data into a Bundle and shoots it up
     * to the server
     */
    private void sendBundle() {
        // Fills one value of each common type under fixed keys as a sample payload.
        Bundle b = new Bundle();
        b.putByte("bytekey", (byte)4);
        b.putInt("intKey", 23);
        b.putLong("longKey", 33235L);
        b.putFloat("floatKey", 45.66f);
        b.putBoolean("booleanKey", true);
        b.putString("stringKey", "hello server, how are you?");

        if (mRemoteInterface != null) {
            try {
                Log.v(TAG, "sendBundle: _S_HELLO");
                // Sent under id 1; an InvalidParameterException from the interface is logged and
                // the bundle is dropped.
                mRemoteInterface.sendBundle(1, b);
            } catch (InvalidParameterException e) {
                Log.e(TAG, "Bundle not sent. Error: " + e);
            }
        }
    }

    /**
     * With orbOnly false only the orb switches to its listening display; with true the remote is
     * asked to start voice and the orb is left unchanged.
     */
    public void startVoice(boolean orbOnly) {
        if (!orbOnly) {
            mSpeechOrb.showListening();
        } else if (mRemoteInterface != null) {
            mRemoteInterface.startVoice();
        }
    }

    public void stopVoice() {
        // Only changes the orb's display; nothing is sent to the remote.
        mSpeechOrb.showNotListening();
    }

    public void setSoundLevel(int soundLevel) {
        mSpeechOrb.setSoundLevel(soundLevel);
    }

    /**
     * Passes the remote's suggestions to the overlay editor; ignored while no keyboard is shown.
     */
    public void updateCompletionInfo(CompletionInfo[] completions) {
        if (mTextCapture != null) {
            mTextCapture.updateCompletionInfo(completions);
        }
    }

    /**
     * Shows exactly one input surface for the mode: D-pad or trackpad inside the nav container, or
     * the gamepad with the nav container hidden; an unknown mode leaves every visibility as it
     * was.
     */
    public void setControlMode(int controlMode) {
        mDpadKeyEventsSeen = 0;
        switch (controlMode) {
            case HomeActivity.DPAD:
                mNavContainer.setVisibility(View.VISIBLE);
                mDpadLayout.setVisibility(View.VISIBLE);
                mTrackpad.setVisibility(View.GONE);
                // The trackpad is reset in every mode so a switch never leaves a half-finished
                // gesture behind.
                mTrackpad.reset();
                mGamepad.setVisibility(View.GONE);
                break;
            case HomeActivity.TOUCHPAD:
                mNavContainer.setVisibility(View.VISIBLE);
                mDpadLayout.setVisibility(View.GONE);
                mTrackpad.setVisibility(View.VISIBLE);
                mTrackpad.reset();
                mGamepad.setVisibility(View.GONE);
                break;
            case HomeActivity.GAMEPAD:
                mNavContainer.setVisibility(View.GONE);
                mDpadLayout.setVisibility(View.GONE);
                mTrackpad.setVisibility(View.GONE);
                mTrackpad.reset();
                mGamepad.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void setupButton(View v) {
        v.setOnClickListener(mButtonClickListener);
        v.setOnTouchListener(mButtonTouchListener);
    }

    /**
     * Returns the overlay editor, inflating it into the activity's content_parent the first time
     * and after every hide, which nulls mTextCapture.
     */
    private ImeInterceptView getInterceptor() {
        if (mTextCapture == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            // Inflate the hidden text editor to intercept IME commands.
            ViewGroup fragManagerRoot = (ViewGroup) getActivity().getWindow().
                    getDecorView().findViewById(R.id.content_parent);
            mTextCaptureRoot = layoutInflater.inflate(
                    R.layout.ime_intercept, fragManagerRoot, false);
            // Tapping the dim area around the editor closes the keyboard.
            mTextCaptureRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideIme();
                }
            });
            mTextCapture = mTextCaptureRoot.findViewById(R.id.ime_intercept);
            mTextCapture.setInterceptor(mInterceptor);

            int unFocusedHintTextSize = getResources().getDimensionPixelSize(
                    R.dimen.ime_editor_hint_text_size
            );
            int focusedHintTextSize = getResources().getDimensionPixelSize(
                    R.dimen.ime_editor_text_size
            );
            int focusedHintTextVerticalMargin = getResources().getDimensionPixelSize(
                    R.dimen.ime_editor_text_vertical_margin
            );
            final int animationDuration = getResources().getInteger(R.integer.val_animationDuration);
            // The unfocused hint sits one text line plus margin below its focused place; with a 40
            // px text size and 8 px margin it starts 48 px lower.
            final int unFocusedTranslationY = focusedHintTextSize + focusedHintTextVerticalMargin;
            // Scale of the unfocused hint, the ratio of text size to hint size; with 40 px text
            // and 20 px hint it is drawn at 2.0 times.
            final float unFocusedScale = ((float)focusedHintTextSize) / unFocusedHintTextSize;
            final int unFocusedColor = getResources().getColor(R.color.ime_editor_hint_text_color_unfocused);
            final int focusedColor = getResources().getColor(R.color.ime_editor_hint_text_color);
            final Interpolator interpolator = getInterpolator();
            mHint = mTextCaptureRoot.findViewById(R.id.hint);
            // A top-left pivot keeps the hint's left and top edges fixed while it scales.
            mHint.setPivotX(0);
            mHint.setPivotY(0);
            mHint.setAlpha(HINT_TEXT_ALPHA_UNFOCUSED);
            mHint.setScaleX(unFocusedScale);
            mHint.setScaleY(unFocusedScale);
            mHint.setTranslationY(unFocusedTranslationY);
            // A fresh overlay starts empty, so the first typed character triggers the move to the
            // focused position.
            mLastSeenTextLength = 0;
            mTextCapture.addTextChangedListener(new TextChangeListener(unFocusedTranslationY, unFocusedScale, animationDuration, unFocusedColor, focusedColor, interpolator));
            // Only attached after all setup, so the overlay appears with its hint already in the
            // unfocused state.
            fragManagerRoot.addView(mTextCaptureRoot);
        }
        return mTextCapture;
    }

    /**
     * Animates the hint between its unfocused and focused states only when the field changes
     * between empty and non-empty.
     */
    class TextChangeListener implements TextWatcher {
        final int munFocusedTranslationY;
        final float munFocusedScale;
        final int manimationDuration;
        final Interpolator minterpolator;
        final int munFocusedColor;
        final int mfocusedColor;
        TextChangeListener(int iunFocusedTranslationY, float iunFocusedScale, int iAnimationDuration, int iUnFocusedColor, int iFocusedColor, Interpolator iInterpolator){
            munFocusedTranslationY = iunFocusedTranslationY;
            munFocusedScale = iunFocusedScale;
            manimationDuration = iAnimationDuration;
            minterpolator = iInterpolator;
            munFocusedColor = iUnFocusedColor;
            mfocusedColor = iFocusedColor;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // From non-empty to empty: the hint moves back down, scales up and fades to half
            // opacity. Typing more characters into non-empty text starts no animation.
            if (s.length() == 0 && mLastSeenTextLength != 0 ) {
                // Add the hint text back.
                mHint.clearAnimation();
                ViewPropertyAnimator animation =
                        mHint.animate().translationY(munFocusedTranslationY).scaleX(munFocusedScale)
                                .scaleY(munFocusedScale).alpha(HINT_TEXT_ALPHA_UNFOCUSED).setDuration(manimationDuration);
                if (minterpolator != null) {
                    animation.setInterpolator(minterpolator);
                }
                addTextColorAnimation(animation, mHint, munFocusedColor);

            } else if (s.length() != 0 && mLastSeenTextLength == 0){
                // Move the hint text to its focused position when there is text in the field.
                mHint.clearAnimation();
                ViewPropertyAnimator animation =
                        mHint.animate().translationY(HINT_TEXT_TRANSLATION_Y_FOCUSED)
                                .scaleX(HINT_TEXT_SCALE_FOCUSED).scaleY(HINT_TEXT_SCALE_FOCUSED)
                                .alpha(HINT_TEXT_ALPHA_FOCUSED).setDuration(manimationDuration);
                if (minterpolator != null) {
                    animation.setInterpolator(minterpolator);
                }
                addTextColorAnimation(animation, mHint, mfocusedColor);
            }
            // Remembered for the next change, so that from "a" to "ab" neither branch runs.
            mLastSeenTextLength = s.length();
        }
    }

    /**
     * Blends the hint's text color from start to target channels as the animation runs, always
     * fully opaque.
     */
    class AnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        final int targetRed;
        final int startRed;
        final int targetGreen;
        final int startGreen;
        final int targetBlue;
        final int startBlue;

        AnimatorListener(int itargetRed, int istartRed, int itargetGreen, int istartGreen, int itargetBlue, int istartBlue){
            targetRed = itargetRed;
            startRed = istartRed;
            targetGreen =itargetGreen;
            startGreen = istartGreen;
            targetBlue = itargetBlue;
            startBlue = istartBlue;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final float progress = animation.getAnimatedFraction();
            // Linear interpolation.
            final int r = (int) (targetRed * progress + startRed * (1f - progress)) & 0xff;
            final int g = (int) (targetGreen * progress + startGreen* (1f - progress)) & 0xff;
            final int b = (int) (targetBlue * progress + startBlue * (1f - progress)) & 0xff;
            // Writes to mHint directly, so it always recolors the overlay hint whatever view the
            // animation belongs to.
            int combinedValue = 0xff000000| r << 16 | g << 8 | b;
            mHint.setTextColor(combinedValue);
        }
    }

    /**
     * Removes the given view from whatever parent it has when run.
     */
    class RemoveView implements Runnable{
        final View viewToRemove;
        public RemoveView(View viewToRemove){
            this.viewToRemove = viewToRemove;
        }
        @Override
        public void run() {
            ViewGroup parent = (ViewGroup) viewToRemove.getParent();
            parent.removeView(viewToRemove);
        }
    }

    /**
     * Carries the overlay editor's input-connection calls to the remote; each forwarding method
     * reports false, null or 0 while no interface is attached so the editor treats the call as not
     * handled.
     */
    class InterceptorAction implements ImeInterceptView.Interceptor{

        @Override
        public boolean performEditorAction(int editorAction) {
            if (mRemoteInterface == null) {
                return false;
            }
            mRemoteInterface.performEditorAction(editorAction);
            return true;
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            if (mRemoteInterface == null) {
                return false;
            }
            mRemoteInterface.setComposingText(text, newCursorPosition);
            return true;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            if (mRemoteInterface == null) {
                return false;
            }
            mRemoteInterface.commitText(text, newCursorPosition);
            return true;
        }

        @Override
        public boolean commitCorrection(CorrectionInfo correctionInfo) {
            // Corrections, context-menu actions, private commands, content commits, fullscreen
            // reports and meta-state clears are never forwarded and always report not handled.
            return false;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            if (mRemoteInterface == null) {
                return false;
            }
            mRemoteInterface.deleteSurroundingText(beforeLength, afterLength);
            return true;
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            Log.w(TAG, "not implemented: deleteSurroundingTextInCodePoints  " + beforeLength + " " + afterLength);
            return false;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // cannot handle an events which is otherwise handled locally
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || mRemoteInterface == null){
                return false;
            }
            mRemoteInterface.sendKeyEvent(event.getKeyCode(), event.getAction());
            return true;
        }

        @Override
        public boolean beginBatchEdit() {
            if (mRemoteInterface == null) {
                return false;
            }
            mRemoteInterface.beginBatchEdit();
            return true;
        }

        @Override
        public CharSequence getTextBeforeCursor(int n, int flags) {
            if (mRemoteInterface == null) {
                return null;
            }
            return mRemoteInterface.getTextBeforeCursor(n, flags);
        }

        @Override
        public CharSequence getTextAfterCursor(int n, int flags) {
            if (mRemoteInterface == null) {
                return null;
            }
            return mRemoteInterface.getTextAfterCursor(n, flags);
        }

        @Override
        public CharSequence getSelectedText(int flags) {
            if (mRemoteInterface == null) {
                return null;
            }
            return mRemoteInterface.getSelectedText(flags);
        }

        @Override
        public int getCursorCapsMode(int reqModes) {
            if (mRemoteInterface == null) {
                return 0;
            }
            return mRemoteInterface.getCursorCapsMode(reqModes);
        }

        @Override
        public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
            if (mRemoteInterface == null) {
                return null;
            }
            return mRemoteInterface.getExtractedText(request, flags);
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            if (mRemoteInterface == null) {
                return false;
            }
            mRemoteInterface.setComposingRegion(start, end);
            return true;
        }

        @Override
        public boolean finishComposingText() {
            if (mRemoteInterface == null) {
                return false;
            }
            mRemoteInterface.finishComposingText();
            return true;
        }

        @Override
        public boolean commitCompletion(CompletionInfo text) {
            if (mRemoteInterface == null) {
                return false;
            }
            mRemoteInterface.commitCompletion(text);
            return true;
        }

        @Override
        public boolean setSelection(int start, int end) {
            if (mRemoteInterface == null) {
                return false;
            }
            mRemoteInterface.setSelection(start, end);
            return true;
        }

        @Override
        public boolean performContextMenuAction(int id) {
            return false;
        }

        @Override
        public boolean endBatchEdit() {
            if (mRemoteInterface == null) {
                return false;
            }
            mRemoteInterface.endBatchEdit();
            return true;
        }

        @Override
        public boolean performPrivateCommand(String action, Bundle data) {
            return false;
        }

        @Override
        public boolean requestCursorUpdates(int cursorUpdateMode) {
            if (mRemoteInterface == null) {
                return false;
            }
            mRemoteInterface.requestCursorUpdates(cursorUpdateMode);
            return true;
        }

        @Override
        public Handler getHandler() {
            // No handler is given, so callers fall back to their own thread.
            return null;
        }

        @Override
        public void closeConnection() {
        }

        @Override
        public boolean commitContent(@NonNull  InputContentInfo inputContentInfo, int flags, @Nullable Bundle opts) {
            return false;
        }

        @Override
        public boolean reportFullscreenMode(boolean enabled) {
            return false;
        }

        @Override
        public boolean clearMetaKeyStates(int states) {
            return false;
        }
    }

    /**
     * Animates the hint's text color to targetColor together with the given animation from API 19
     * on; older versions set the target color at once.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void addTextColorAnimation(ViewPropertyAnimator animation, TextView textView, int targetColor){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KITKAT+ can use the text color.
            final int targetRed = (targetColor & 0x00ff0000) >> 16;
            final int startRed = (textView.getCurrentTextColor() & 0x00ff0000) >> 16;
            final int targetGreen = (targetColor & 0x0000ff00) >> 8;
            final int startGreen = (textView.getCurrentTextColor() & 0x0000ff00) >> 8;
            final int targetBlue = (targetColor & 0xff);
            final int startBlue = textView.getCurrentTextColor() & 0xff;
            AnimatorListener valListener = new AnimatorListener(targetRed, startRed, targetGreen, startGreen, targetBlue, startBlue);
            // The update listener is set on the shared hint animator, so it replaces any color
            // listener left from the previous transition.
            animation.setUpdateListener(valListener);
        } else {
            // Non-KITKAT devices: fallback to the colored stage.
            // so set the target.
            textView.setTextColor(targetColor);
        }
    }

    /**
     * Always null, so the hint animations keep the animator's default interpolator.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Interpolator getInterpolator(){
        return null;
    }

    /**
     * Sends a key press event to the service.
     */
    private void sendKeyPress(int keyCode) {
        // Sends a full press as a down then an up event; nothing is sent without an interface.
        if (mRemoteInterface != null) {
            // Simulate the key press.
            mRemoteInterface.sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
            mRemoteInterface.sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
        }
    }

    /**
     * Switches voice input by asking the remote whether it is recording: if so the orb is shown as
     * not listening, otherwise the remote is asked to start voice.
     */
    public void toggleVoice() {
        if (mRemoteInterface == null)
            return;
        if (mRemoteInterface.isRecording()) {
            stopVoice();
        } else {
            startVoice(true);
        }
    }

    /**
     * Returns the stored code and flips it on every call, so successive calls give play, pause,
     * play.
     */
    private int getPlayPauseKeyCode() {
        int keyCode = mNextPlayPauseKeyCode;
        if (mNextPlayPauseKeyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            mNextPlayPauseKeyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
        } else {
            mNextPlayPauseKeyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
        }
        return keyCode;
    }

    /**
     * Flips only on a touch up, so one press sends the same code for its down and up and the next
     * press sends the other one; for example play down, play up, then pause down, pause up.
     */
    private int getPlayPauseKeyCode(int action) {
        int keyCode = mNextPlayPauseKeyCode;
        if (action == MotionEvent.ACTION_UP) {
            if (mNextPlayPauseKeyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                mNextPlayPauseKeyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
            } else {
                mNextPlayPauseKeyCode = KeyEvent.KEYCODE_MEDIA_PLAY;
            }
        }
        return keyCode;
    }

    /**
     * Maps each remote button's touch to a TV key: a finger down sends key down with haptic
     * feedback and a finger up sends key up, while moves and cancels send nothing.
     */
    class RemoteKeyTouch implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Vibrates for 10 ms on every touch event of any button, including moves and releases.
            Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(10);

            int code;

            switch (v.getId()) {
                // The TV-app button launches the web view on touch down and sends no key.
                case R.id.uptv_btn :
                    if (event.getAction() == MotionEvent.ACTION_DOWN) showUptvTV();
                    return false;
                case R.id.record_btn :
                    code = KeyEvent.KEYCODE_MEDIA_RECORD;
                    break;
                case R.id.power_btn:
                    // Send a shutdown to the device.
                    if (event.getAction()== MotionEvent.ACTION_DOWN){
                        new AlertDialog.Builder(getContext())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.fragment_remote_power_off))

                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (mRemoteInterface != null) {
                                            mRemoteInterface.sendKeyEvent(KeyEvent.KEYCODE_POWER, KeyEvent.ACTION_DOWN);
                                            mRemoteInterface.sendKeyEvent(KeyEvent.KEYCODE_POWER, KeyEvent.ACTION_UP);
                                        }
                                    }

                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                    return false;
                case R.id.btn_red :
                    code = KeyEvent.KEYCODE_PROG_RED; break;
                case R.id.btn_green:
                    code = KeyEvent.KEYCODE_PROG_GREEN; break;
                case R.id.btn_yellow :
                    code = KeyEvent.KEYCODE_PROG_YELLOW; break;
                case R.id.btn_blue:
                    code = KeyEvent.KEYCODE_PROG_BLUE; break;

                case R.id.tv_btn:
                    code = KeyEvent.KEYCODE_TV; break;
                case R.id.back_btn:
                case R.id.gp_back_btn:
                    code = KeyEvent.KEYCODE_BACK; break;
                case R.id.home_btn:
                case R.id.gp_home_btn:
                  code = KeyEvent.KEYCODE_HOME; break;
                case R.id.channel_up:

                    code = KeyEvent.KEYCODE_CHANNEL_UP;
                    // The banner moves on touch down only, so one press changes the shown channel
                    // once while the TV receives both key events.
                    if (event.getAction()==MotionEvent.ACTION_DOWN){
                        updateBandeauProgramme(1);
                    }
                    break;
                case R.id.channel_down:
                    code = KeyEvent.KEYCODE_CHANNEL_DOWN;
                    if (event.getAction()==MotionEvent.ACTION_DOWN){
                        updateBandeauProgramme(-1);
                    }
                    break;
                case R.id.volume_up:
                    code = KeyEvent.KEYCODE_VOLUME_UP; break;
                case R.id.volume_down :
                    code = KeyEvent.KEYCODE_VOLUME_DOWN; break;
                case R.id.gp_button_center:
                    code = KeyEvent.KEYCODE_DPAD_CENTER;
                    // Counted on the up event, matching the D-pad and gamepad listeners that count
                    // once per finished press.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        handleDpadKeyEvent();
                    }
                    break;
                case R.id.play_pause_btn:
                    code = getPlayPauseKeyCode(event.getAction());
                                        break;
                default:
                    return false;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mRemoteInterface != null)
                    mRemoteInterface.sendKeyEvent(code, KeyEvent.ACTION_DOWN);
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mRemoteInterface != null)
                    mRemoteInterface.sendKeyEvent(code, KeyEvent.ACTION_UP);
            }
            // Always returns false so the view goes on with its own handling and the click
            // listener still gets clicks.
            return false;
        }
    }

    /**
     * Sends D-pad presses as separate down and up events; haptic feedback on down and counting on
     * up happen even when no interface is attached.
     */
    class DpadViewListener implements DpadView.Listener {
        @Override
        public void onKeyDown(int keyCode) {
            if (mRemoteInterface != null)
                mRemoteInterface.sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
            mDpad.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        @Override
        public void onKeyUp(int keyCode) {
            if (mRemoteInterface != null)
                mRemoteInterface.sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
            handleDpadKeyEvent();
        }
    }

    /**
     * Forwards each gamepad event with its own action, counting only the up events.
     */
    class GamePadListener implements GamepadView.Listener {
        @Override
        public void onKeyEvent(int action, int keycode) {

            if (mRemoteInterface != null)
                mRemoteInterface.sendKeyEvent(keycode, action);
            if (action == KeyEvent.ACTION_UP) {
                handleDpadKeyEvent();
            }
        }
    }

    class TrackpadViewListener implements TrackpadView.Listener {
        @Override
        public void onTrackpadEvent(int keyCode) {
            if (mRemoteInterface != null) {
                mRemoteInterface.sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
                mRemoteInterface.sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
            }
            handleDpadKeyEvent();
        }

        @Override
        public void onLongPressCenterUp() {
            if (mRemoteInterface != null)
                mRemoteInterface.sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP);
            handleDpadKeyEvent();
        }

        @Override
        public void onLongPressCenterDown() {
            if (mRemoteInterface != null)
                mRemoteInterface.sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN);
        }
    }

    /**
     * Lets the host consume back to close the keyboard first; false means the host should handle
     * back itself.
     */
    public boolean onBackPressed() {
        if (mKeyboardVisible) {
            setKeyboardVisible(false);
            return true;
        }
        return false;
    }
}
