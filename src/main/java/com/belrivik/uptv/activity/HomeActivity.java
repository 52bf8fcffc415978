/*
 * Hosts a navigation drawer and swaps one fragment at a time into the content area. The fragments
 * cover a TV remote-control flow (device list, pairing, connection, remote input) and account
 * screens (programmes, mailbox, events, friends, media). For the remote, the activity starts and
 * binds ClientListenerService, receives its callbacks through ClientListener, and maps each new
 * connection status to the screen to show through updateState and updateStateOnStatus. For a
 * logged-in user, onCreate fires three web queries; their callbacks fill the user's channels and
 * friends and the programme list, and the programme callback then opens the screen named by the
 * launching intent's "param1" extra. A Cast session listener tracks the current session and opens
 * a message channel that sendMessage writes to, while every screen change goes through
 * switchFragment, which acts only between onResume and onPause.
 */
package com.belrivik.uptv.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivik.uptv.R;
import com.belrivik.uptv.fragment.EventCommentFragment;
import com.belrivik.uptv.fragment.EventFragment;
import com.belrivik.uptv.fragment.FriendFragment;
import com.belrivik.uptv.fragment.MailBoxFragment;
import com.belrivik.uptv.fragment.MediaFragment;
import com.belrivik.uptv.fragment.MessageFragment;
import com.belrivik.uptv.fragment.ProgrammeFragment;
import com.belrivik.uptv.fragment.RemoteInputFragment;
import com.belrivik.uptvlib.activity.AbstractUpTvActivity;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;
import com.belrivik.uptvlib.bdd.web.content.Channel;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Event;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.bdd.web.content.User;
import com.belrivik.uptvlib.bdd.web.query.QueryGetChannels;
import com.belrivik.uptvlib.bdd.web.query.QueryGetFriends;
import com.belrivik.uptvlib.bdd.web.query.QueryGetProgrammes;
import com.belrivik.uptvlib.bdd.web.query.onChannel;
import com.belrivik.uptvlib.bdd.web.query.onFriends;
import com.belrivik.uptvlib.bdd.web.query.onProgramme;
import com.belrivik.uptvlib.util.DUtils;
import com.belrivik.uptvlib.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.tv.remote.AboutFragment;
import com.google.android.tv.remote.ClientListenerService;
import com.google.android.tv.remote.ConnectionFragment;
import com.google.android.tv.remote.LicenseFragment;
import com.google.android.tv.remote.RemotePreferences;
import com.google.android.tv.remote.RemoteWearableListenerService;
import com.google.android.tv.support.remote.core.Device;
import com.google.android.tv.support.remote.discovery.DeviceInfo;
import com.google.android.tv.support.remote.widget.DeviceListFragment;
import com.google.android.tv.support.remote.widget.PairingFragment;
import com.google.android.tv.support.remote.widget.UptvDeviceListener;
import com.google.android.tv.support.remote.widget.UptvPairingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * L'activité principale qui manage les différents fragment
 *
 */

public class HomeActivity extends AbstractUpTvActivity implements
        ProgrammeFragment.OnProgrammeSelectListener,
        onFriends, onChannel, onProgramme,
        UptvDeviceListener, UptvPairingListener,
        NavigationView.OnNavigationItemSelectedListener {


    /**
     * Set from the session manager in onResume or by mSessionManagerListener when a session starts
     * or resumes; cleared by cleanupSession when the tracked session ends or the activity is
     * destroyed.
     */
    private CastSession mCastSession;
    private CastContext mCastContext;

    /**
     * Code d'appelle d'activité : Authorise permission pour run-time
     *
     */
    private static final int APP_PERMISSION_REQUEST = 11;



    /**
     * Last status passed to updateStateOnStatus, so updateState can skip repeats; onResume resets
     * it to null so that the next updateState applies the current status again.
     */
    private ClientListenerService.Status mLastConnectionStatus;//etat



    /**
     * Protocole de communication client-serveur TV
     */
    private static ClientListenerService.Status[] mStatus = ClientListenerService.Status.values();



    /**
     * Modulus applied to mDevicesUpdatedEventsSeen in onDevicesUpdated.
     */
    private static final int DEVICES_UPDATED_EVENT_MULTIPLE = 10;
    private static final boolean GSERVICES_HELP_ENABLED_DEFAULT = false;

    /**
     * Action Bar
     *
     */
    private CharSequence mTitle;


    /**
     * Les Fragment appelle dans l'application
     *
     */

    private RemoteInputFragment mRemoteInputFragment = null;
    /**
     * These fragments are created lazily by the createAndShow methods and then reused, so
     * returning to a screen replaces the same instance back into the content area; onCreate
     * re-links the restored one after recreation.
     */
    private ConnectionFragment mConnectionFragment = null;
    private DeviceListFragment mDeviceListFragment = null;
    private PairingFragment mPairingFragment = null;
    private AboutFragment mAboutFragment = null;
    private LicenseFragment mLicenseFragment = null;
    /**
     * Unlike the reused fragments above, the programme, message and event comment fragments are
     * built anew each time they are shown, so each new call gets fresh arguments.
     */
    private ProgrammeFragment mProgrammeFragment;
    private MailBoxFragment mMailBoxFragment;
    private MessageFragment mMessageFragment;
    private EventFragment mEventFragment;
    private EventCommentFragment mEventCommentsFragment;
    private FriendFragment mFriendFragment;
    private MediaFragment mMediaFragment;

    /**
     * Fragment last given to switchFragment, or found in the content area on create; title, menu,
     * back navigation and volume key handling all branch on its type.
     */
    private Fragment mCurrentFragment;
    /**
     * True between onResume and onPause; switchFragment, binding the service, the pairing screen
     * and the ACTIVE message all check it.
     */
    private boolean mActivityIsVisible = false;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; unbinding in onPause leaves
     * it set, so the delayed INACTIVE message and the next onResume can still reach the service.
     */
    public ClientListenerService mClientService = null;
    private boolean mBound = false;
    /**
     * Built by startClientListenerService; onPause hands it to stopService when the service
     * instance is not retained.
     */
    private Intent mServiceIntent = null;
    /**
     * One of DPAD, TOUCHPAD or GAMEPAD; read from preferences in onCreate and written back by
     * createAndShowRemoteFragment, so the last mode survives restarts.
     */
    private int mLayoutOptionSelected = DPAD;
    /**
     * True only after onConfigureSuccess and cleared on connecting, disconnect or no connection;
     * it gates the interactive messages, volume key forwarding and whether CONNECTED falls through
     * to the disconnected handling.
     */
    private boolean mConfigured = false;
    /**
     * Counts onDevicesUpdated calls; reset each time the device list fragment is shown.
     */
    private int mDevicesUpdatedEventsSeen = 0;

    /** Handler pour les événement du protocole de communication client-TV */
    private final Handler mHandler = new TvHandler();


    /** Receiver pour détecter le retour de la connexion réseau ou Bluetooth */
    private final BroadcastReceiver mConnectionChangeReceiver = new ConnectionReceiver();


    /** Menu */
    private MenuItem mMenuInfosConnexion;



    /**
     * valeur constante
     */
    public static final int DPAD = 0;
    /**
     * Control modes stored through RemotePreferences; DPAD, the value 0, is the starting value
     * before preferences are read.
     */
    public static final int TOUCHPAD = 1;
    public static final int GAMEPAD = 2;
    /**
     * Request codes told apart in onActivityResult: programme detail returns a channel to zap to,
     * and the two friend codes return selection or search results.
     */
    public static final int REQUEST_PROG_DETAIL = 10001;
    public static final int REQUEST_FRIENDS = 10002;
    public static final int SEARCH_REQUEST_FRIENDS = 10003;
    private static final String TAG = "HomeActivity";
    /**
     * Delay before INACTIVE is delivered; a resume inside this window cancels it, since active()
     * removes all pending messages first.
     */
    private static final int USER_INACTIVE_TIMEOUT_MS = 1000;
    /**
     * Message.what codes read by TvHandler.
     */
    private static final int INACTIVE = 2;
    private static final int ACTIVE = 1;
    /**
     * Set from the device's developer status in ClientListener.onDeveloperStatus.
     */
    private boolean mAllowBugReport = false;


    private ServiceConnection mServiceConnection = new ServiceTvConnection();


    /**
     * Les objets du fragment
     *
     */
    CircleImageView avatarMenu;
    /**
     * Header views of the navigation drawer, filled in onCreate and refreshed by updateInfoUser.
     */
    TextView userMenu,infosTitle;
    Button homeUserdeconnect;
    /**
     * Logged-in user read in onCreate; when null, no web queries run and the logout button stays
     * hidden. The query callbacks write channels and friends into this object.
     */
    User user;
    /**
     * Filled by onGetAllProgramme and handed to fragments through getListProgrammes; null until
     * that callback succeeds.
     */
    ArrayList<Program> listProgrammes;

    /**
     * Non-null only while its callbacks are registered on mCastSession; sendMessage checks it
     * before sending.
     */
    private PictureUpTVChannel mPictureUpTVChannel;



    //Callback pour listener protocole de communication client-TV
    private final ClientListenerService.Listener mClientListener = new ClientListener();



    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Terms acceptance is checked right after super.onCreate; finishing and returning here
        // skips every later step, so no views, queries or Cast setup exist for an activity that
        // closes at once.
        boolean isTos = RemotePreferences.getIsTOSAcked(this);


        //Si les conditions d'utilisation n'ont pas été acceptées, on ferme l'activité
        if(!isTos){
            this.finish();
            return;
        }
        // The result arrives in onRequestPermissionsResult, which closes the activity when the
        // needed permissions are refused.
        checkAndRequestPermissions();
        user = mUpTvProviderUtils.getUser();

        mLayoutOptionSelected = RemotePreferences.getControlMode(this);

        //Toolbar for the Navigation Drawer Menu
        Toolbar toolbar   = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.background_uptv_blue));
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.setStatusBarBackgroundColor(getResources().getColor(R.color.action_bar_background));
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        // After a recreation the fragment manager already holds the last fragment in the content
        // area; re-linking the matching field lets later instanceof and isAttached checks work
        // with that restored instance instead of building a second one. Only the six
        // remote-control types are re-linked here; the others are built again when next shown.
        mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.content);

        /*
         * If the current fragment is not null, then set the activity title.
         */
        if (mCurrentFragment != null) {
            updateActionBar();
            if (mCurrentFragment instanceof DeviceListFragment) {
                mDeviceListFragment = (DeviceListFragment) mCurrentFragment;
            } else if (mCurrentFragment instanceof RemoteInputFragment) {
                mRemoteInputFragment = (RemoteInputFragment) mCurrentFragment;
            } else if (mCurrentFragment instanceof ConnectionFragment) {
                mConnectionFragment = (ConnectionFragment) mCurrentFragment;
            } else if (mCurrentFragment instanceof PairingFragment) {
                mPairingFragment = (PairingFragment) mCurrentFragment;
            } else if (mCurrentFragment instanceof AboutFragment) {
                mAboutFragment = (AboutFragment) mCurrentFragment;
            } else if (mCurrentFragment instanceof LicenseFragment) {
                mLicenseFragment = (LicenseFragment) mCurrentFragment;
            }
            // GAMEPAD mode needs landscape, so the remote fragment takes its orientation from the
            // control mode while every other screen is held in portrait.
            if (mCurrentFragment instanceof RemoteInputFragment) {
                updateRemoteInputFragmentOrientation();
            } else {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }


        NavigationView navView = findViewById(R.id.nav_view);
        View hView =  navView.inflateHeaderView(R.layout.nav_header_home);
        userMenu =   hView.findViewById(R.id.homeUsertitle);
        avatarMenu = hView.findViewById(R.id.homeUserAvatar);

        avatarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentCompte = new Intent(getApplicationContext(),MonCompteActivity.class);
                startActivity(intentCompte);
                drawer.closeDrawers();
            }
        });


        homeUserdeconnect = hView.findViewById(R.id.homeUserdeconnect);
        infosTitle        = hView.findViewById(R.id.infostitle);


        // The app version name is appended to the drawer info label; if the lookup fails the label
        // keeps its layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            infosTitle.setText(getString(R.string.activity_home_infos) + version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The logout button clears the stored users, opens the login screen and ends this
        // activity, so pressing back cannot return to a logged-out home screen.
        if(user != null){
            userMenu.setText(user.getFirstname()+" "+user.getName());
            showAvatarUser();
            homeUserdeconnect.setVisibility(View.VISIBLE);
            homeUserdeconnect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mUpTvProviderUtils.clearUsers(HomeActivity.this);
                        Intent loginIntent = new Intent(HomeActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                        finishActivity();
                    }
            });
            // Queries start only with a user, because their callbacks store results on it.
            loadData();
        }else{
            homeUserdeconnect.setVisibility(View.GONE);
        }
        navView.setNavigationItemSelectedListener(this);
        navView.setItemIconTintList(null);

        // If the Cast context cannot be created, mCastContext stays null and the try blocks around
        // it in onResume and onPause catch the resulting exceptions, so the rest of the screen
        // works without Cast.
        try {
            //Création du service chromecast
            mCastContext = CastContext.getSharedInstance(this);
            mCastContext.registerLifecycleCallbacksBeforeIceCreamSandwich(this, savedInstanceState);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //permet l'affichage de l'activité par-dessus l'écran de verrouillage
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }


    /**
     * Check if the fragment is currently added to the activity and has a view.
     */
    private boolean isAttached(Fragment fragment) {
        // A fragment counts as attached only when it exists, is not being removed or detached, and
        // has a view; callers use this before touching a fragment's widgets.
        return (fragment != null) && !fragment.isRemoving() && !fragment.isDetached()
                && (fragment.getView() != null);
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so the Cast message channel is released when the activity
        // goes away.
        cleanupSession();
    }

    private void cleanupSession() {
        // The channel is closed first because closing it needs mCastSession; clearing the session
        // first would make closeCustomMessageChannel do nothing.
        closeCustomMessageChannel();
        mCastSession = null;
    }

    private void closeCustomMessageChannel() {
        if (mCastSession != null && mPictureUpTVChannel != null) {
            try {
                mCastSession.removeMessageReceivedCallbacks(mPictureUpTVChannel.getNamespace());
                Log.d(TAG, "Message channel closed");
            } catch (IOException e) {
                Log.d(TAG, "Error closing message channel", e);
            } finally {
                // The finally block clears the channel even when removal throws, so the next
                // session start can register a new one.
                mPictureUpTVChannel = null;
            }
        }
    }

    private void startCustomMessageChannel() {
        // Create a new Custom Message Channel
        if (mCastSession != null && mPictureUpTVChannel == null) {
            mPictureUpTVChannel = new PictureUpTVChannel(getString(R.string.cast_namespace));
            try {
                mCastSession.setMessageReceivedCallbacks(
                        mPictureUpTVChannel.getNamespace(),
                        mPictureUpTVChannel);
                Log.d(TAG, "Message channel started");
            } catch (IOException e) {
                Log.d(TAG, "Error starting message channel", e);
                // Resetting on failure lets a later onSessionStarted retry registration.
                mPictureUpTVChannel = null;
            }
        }
    }


    private void loadData(){

        // Three queries run independently and report back to onGetChannels, onGetMyFriends and
        // onGetAllProgramme on this activity, in whatever order they finish.
        new QueryGetChannels(this,getApplicationContext()).execute();
        new QueryGetFriends(this,getApplicationContext()).execute();

        Date date =new Date();

        //période des programmes à charger
        String dateStart = StringUtils.FormatDateAddDay(date,0,0,0);

        String dateEnd =  StringUtils.FormatDateAddDay(date,1,0,1);

        // Both bounds come from the same current Date, so the window moves with the time of each
        // load.
        new QueryGetProgrammes(this,this).execute(dateStart,dateEnd);

    }


    //Exécuter après que les données sont disponibles
    private void afterDataIsLoaded(){
        // Runs from onGetAllProgramme whether the programme query succeeded or not. A "param1"
        // extra on the launching intent picks the first screen: "message" opens the mailbox,
        // "event_msg" and "event" open the events; any other value leaves the current screen. The
        // switch has effect only while the activity is visible.
        Intent intentNotif = getIntent();
        if(intentNotif.hasExtra("param1")) {
            String param = intentNotif.getExtras().getString("param1");
            if(param.equals("message"))
                createAndShowMailBoxFragment();
            else if(param.equals("event_msg"))
                createAndShowEvenementFragment();
            else if(param.equals("event"))
                createAndShowEvenementFragment();

        }
    }


    /** actualiser l'information du l'utilisateur */
    private void updateInfoUser(){
        // Runs on every resume: it rereads the stored user and copies name and picture onto the
        // in-memory user, so edits made in the account screen appear in the drawer. A user who was
        // null at create stays null here.
        if(user != null) {
            User updateUserInfo = mUpTvProviderUtils.getUser();
            user.setFirstname  (updateUserInfo.getFirstname());
            user.setName       (updateUserInfo.getName());
            user.setPicture_path(updateUserInfo.getPicture_path());
            userMenu.setText   (user.getFirstname() + " " + user.getName());
            showAvatarUser ();
            homeUserdeconnect.setVisibility(View.VISIBLE);
            homeUserdeconnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mUpTvProviderUtils.clearUsers(HomeActivity.this);
                    Intent loginIntent = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivity(loginIntent);
                    finishActivity();
                }
            });
        }else{
            homeUserdeconnect.setVisibility(View.GONE);
        }
    }


    /** affichage l'image de l'utilisateur */
    private void showAvatarUser(){
        // The path "default.png" selects the built-in avatar; any other path is appended to the
        // avatar base URL and loaded with Glide.
        if (user.getPicture_path().equals("default.png")){
            avatarMenu.setImageResource(R.drawable.avatar_550x550px_white);
        }else{
            String uriAvatar  = UptvWebBdd.getUrlAvatar() + user.getPicture_path();
            // The signature is built from the current formatted date, so Glide treats the image as
            // a new cache entry whenever that value changes and reloads an avatar replaced under
            // the same path.
            RequestOptions requestOptions = new RequestOptions().fitCenter()
                    .signature(new ObjectKey(DUtils.getCurrentFormatDate()));
            Glide.with(this)
                    .asBitmap()
                    .load(uriAvatar)
                    .apply(requestOptions)
                    .into(avatarMenu);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Marked visible before anything else so that switchFragment calls made further down, or
        // from service callbacks, take effect.
        mActivityIsVisible = true;

        updateInfoUser();

        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Paired with unregisterReceiver in onPause; each resume registers it once more.
        registerReceiver(mConnectionChangeReceiver, filter);
        // The client service is started on resume only when the remote input fragment is current
        // and a device is saved.
        final boolean isRemoteInputFragmentVisible = mCurrentFragment instanceof RemoteInputFragment;
        // A service still referenced from before the pause is told the user is active again,
        // cancelling any pending INACTIVE; clearing the last status forces updateState to re-apply
        // the current one.
        if (mClientService != null) {
            active();
            mLastConnectionStatus = null;
            if (isRemoteInputFragmentVisible) {
                updateState();
            }
        }
        // The service is started on resume only when the remote screen is current and a device is
        // saved; from other screens it starts through device selection or reconnects.
        if (isRemoteInputFragmentVisible) {
            if (RemotePreferences.getDeviceInfo(this) != null) {
                startClientListenerService();
            } else if (mCurrentFragment == null) {
                createAndShowHubListFragment();
            }
        }

        try {
            // Listener registration mirrors removal in onPause; a session already running when the
            // screen appears is adopted here instead of waiting for a start callback.
            mCastContext.getSessionManager().addSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
            if (mCastSession == null) {
                mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }




    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);

        // Clearing mRemoteInputFragment before the call makes createAndShowRemoteFragment build a
        // new instance, so the remote layout matches the new configuration.
        if (mCurrentFragment instanceof RemoteInputFragment) {
            updateRemoteInputFragmentOrientation();
            mRemoteInputFragment = null;
            createAndShowRemoteFragment(mLayoutOptionSelected);
        }
    }


    @Override
    protected void onPause() {
        // Marked hidden first so switchFragment and the pairing callback stop changing the screen.
        // The service gets a delayed INACTIVE and is unbound but its reference kept; it then
        // either stays running with a notification or is stopped, depending on
        // RETAIN_SERVICE_INSTANCE.
        mActivityIsVisible = false;
        if (mClientService != null) {
            inactive();
            if (mBound) {
                unbindService(mServiceConnection);
                mBound = false;
            }
        }
        if (RemotePreferences.RETAIN_SERVICE_INSTANCE) {
            displayNotification();
        } else {
            stopService(mServiceIntent);
        }
        unregisterReceiver(mConnectionChangeReceiver);
        super.onPause();
        try {
            mCastContext.getSessionManager().removeSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void sendMessage(String message)
    {
        // The channel exists only while registered on a session, so a message sent without an open
        // Cast channel is just logged.
        if (null != mPictureUpTVChannel) {

            mCastSession.sendMessage(mPictureUpTVChannel.getNamespace(), message);
        } else {
            Log.i("mPictureUpTVChannel =  ","null");
            Log.i("sendMessage() -> ", message);

        }
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // The first two results, RECORD_AUDIO and ACCESS_COARSE_LOCATION in request order, must be
        // granted or the activity closes; the storage and camera results are not checked.
        switch (requestCode) {
            case APP_PERMISSION_REQUEST: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    finish();
                    return;
                }
            }
        }
    }

    /**
     * updateRemoteInputFragmentOrientation
     */
    private void updateRemoteInputFragmentOrientation() {
        // GAMEPAD gets sensor landscape; DPAD, TOUCHPAD and any other value get sensor portrait. A
        // non-remote current fragment only logs an error.
        if (mCurrentFragment instanceof RemoteInputFragment) {
            // Change Orientation
            switch (mLayoutOptionSelected) {
                case DPAD:
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                case TOUCHPAD:
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case GAMEPAD:
                    // FLAG SCREEN_ORIENTATION_SENSOR_LANDSCAPE allows for landscape
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                default:
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
            }
        } else {
            Log.e(TAG, "Current fragment is not the RemoteInputFragment");
        }
    }

    private void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    /**
     * Acts only on a change: two CONNECTED reports in a row run updateStateOnStatus once, unless
     * onResume has cleared mLastConnectionStatus in between.
     */
    private void updateState() {
        ClientListenerService.Status currentStatus = getStatus();
        if (mLastConnectionStatus != currentStatus) {
            mLastConnectionStatus = currentStatus;
            updateStateOnStatus(currentStatus);
        }
    }


    /**
     * updateConnectionFragmentUI
     */
    private void updateConnectionFragmentUI() {
        // Refreshes the connection screen only while visible and attached, so status changes
        // arriving while paused do not touch a detached view.
        if (mActivityIsVisible && isAttached(mConnectionFragment)) {
            mConnectionFragment.updateUIState(getStatus());
        }
    }






    private void checkAndRequestPermissions() {
        // Asks when any one of the three checked permissions is missing; the request also includes
        // CAMERA as a fourth entry.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA}, APP_PERMISSION_REQUEST);
        }
    }

    /**
     * After disconnecting, a saved device leads to the connection screen and no saved device leads
     * to the device list.
     */
    public void cancelOrDisconnect() {
        if (mClientService != null) {
            mClientService.disconnect();
        }
        if (RemotePreferences.getDeviceInfo(this) != null) {
            createAndShowConnectionFragment();
        } else {
            createAndShowHubListFragment();
        }
    }

    public void reconnect() {
        Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // By the time this runs the activity may be hidden, in which case
                // startClientListenerService only restarts the service without binding.
                startClientListenerService();
            }
        };
        // Restarting the service is delayed by 500 ms. startClientListenerService binds only while
        // the screen is shown and not bound.
        h.postDelayed(r, 500 /* 500ms */);
    }

    private void displayNotification() {
        if (mClientService != null) {
            mClientService.displayNotification();
        }
    }

    private void dismissNotification() {
        if (mClientService != null) {
            mClientService.dismissNotification();
        }
    }


    private void startClientListenerService() {
        // Both services are started, not only bound, so they keep running after onPause unbinds;
        // startService on a running service only delivers another start.
        final Intent receiverStartService = new Intent(this, RemoteWearableListenerService.class);
        startService(receiverStartService);
        mServiceIntent = new Intent(this, ClientListenerService.class);
        startService(mServiceIntent);
        if (mActivityIsVisible && !mBound) {
            // The service is started and bound. Unbinding in onPause leaves it running unless
            // stopService is called, and keeps mClientService for the delayed INACTIVE, so a
            // return to the screen binds again. A reconnect while hidden only restarts the
            // service, which keeps its notification.
            bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public ClientListenerService.Status getStatus() {
        // Without a bound service the status reads NO_CONNECTION, which updateStateOnStatus treats
        // as a disconnect.
        if (mClientService == null) {
            return ClientListenerService.Status.NO_CONNECTION;
        }
        return mClientService.getStatus();
    }

    private void updateStateOnStatus(ClientListenerService.Status status) {
        // Looks up the same constant by ordinal. CONNECTED shows the remote in the saved mode; if
        // visible and configured it marks the user active and stops. Otherwise it falls through:
        // mConfigured is cleared, and disconnect handling runs only if the remote is not current.
        // Example: connected while paused, switchFragment does nothing, the old fragment stays
        // current, so cancelOrDisconnect runs.
        switch (mStatus[status.ordinal()]) {
            case CONNECTED:
                switch (mLayoutOptionSelected) {
                    case DPAD:
                        createAndShowRemoteFragment(DPAD);
                        break;
                    case TOUCHPAD:
                        createAndShowRemoteFragment(TOUCHPAD);
                        break;
                    case GAMEPAD:
                        createAndShowRemoteFragment(GAMEPAD);
                        break;
                }
                if (mActivityIsVisible && mConfigured) {
                    active();
                    break;
                }
                // sinon on enchaîne sur DISCONNECTED
            case DISCONNECTED:
                mConfigured = false;
                if (!(mCurrentFragment instanceof RemoteInputFragment)) {
                    cancelOrDisconnect();
                }
                break;
            case NO_CONNECTION:
                mConfigured = false;
                cancelOrDisconnect();
                break;
            default:
                // No-op
                break;
        }
        // The connection screen is refreshed for every status, and the title is always recomputed
        // afterwards.
        if (mCurrentFragment instanceof ConnectionFragment) {
            updateConnectionFragmentUI();
        }
        updateActionBarTitle();
    }

    /**
     * Starts from the default title and lets each matching check overwrite it; the remote screen
     * with no saved device keeps the default, and the connection screen gets a device name only
     * when CONNECTED with a device saved.
     */
    private void updateActionBarTitle() {
        final boolean mIsConnectionFragmentVisible = mCurrentFragment instanceof ConnectionFragment;
        final boolean mIsRemoteInputFragmentVisible = mCurrentFragment instanceof RemoteInputFragment;

        final boolean isFriendFragment   =  mCurrentFragment instanceof FriendFragment;
        final boolean isMediaFragment = mCurrentFragment instanceof MediaFragment;
        final boolean isMailboxFragment = mCurrentFragment instanceof MailBoxFragment;
        final boolean isEventFragment = mCurrentFragment instanceof EventFragment;
        final boolean isEventCommentFragment = mCurrentFragment instanceof EventCommentFragment;

        final boolean isMessageFragment = mCurrentFragment instanceof MessageFragment;
        final boolean isChannelFragment = mCurrentFragment instanceof ProgrammeFragment;

        String actionBarTitle = getString(R.string.action_bar_title_default);

        if (mIsRemoteInputFragmentVisible) {
            DeviceInfo deviceInfo = RemotePreferences.getDeviceInfo(this);
            if (deviceInfo != null) {
                actionBarTitle = getString(R.string.action_bar_title_connected_to,
                        deviceInfo.getName());
            }
        }
        if (mCurrentFragment instanceof DeviceListFragment) {
            actionBarTitle = getString(R.string.action_bar_title_select);
        }
        if (mIsConnectionFragmentVisible) {
            if (getStatus() == ClientListenerService.Status.CONNECTING) {
                actionBarTitle = getString(R.string.action_bar_title_connecting);
            } else if (getStatus() == ClientListenerService.Status.CONNECTED) {
                DeviceInfo deviceInfo = RemotePreferences.getDeviceInfo(this);
                if (deviceInfo != null) {
                    actionBarTitle = getString(R.string.action_bar_title_connected_to,
                            deviceInfo.getName());
                }
            }
        }
        if (mCurrentFragment instanceof AboutFragment) {
            actionBarTitle = getString(R.string.action_bar_title_about);
        }
        if (mCurrentFragment instanceof LicenseFragment) {
            actionBarTitle = getString(R.string.open_source_licenses);
        }

        if(isMailboxFragment)
            actionBarTitle = getString(R.string.action_bar_title_mailbox);
        if(isMessageFragment)
            actionBarTitle = getString(R.string.action_bar_title_conversation);
        if(isChannelFragment)
            actionBarTitle = getString(R.string.action_bar_title_programme);
        if(isEventFragment)
            actionBarTitle = getString(R.string.action_bar_title_evenement);
        if(isEventCommentFragment)
            actionBarTitle = getString(R.string.action_bar_title_comments);
        if(isFriendFragment)
            actionBarTitle = getString(R.string.action_bar_title_amis);
        if(isMediaFragment)
            actionBarTitle = getString(R.string.action_bar_title_media);
        updateActionBarTitle(actionBarTitle);
    }


    /** Updates the action bar title with the given title. */
    private void updateActionBarTitle(String title) {
        // Skips redundant updates by comparing with mTitle; mTitle is stored even when there is no
        // action bar yet.
        if (!TextUtils.equals(title, mTitle)) {
            mTitle = title;
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(title);
            }
        }
    }

    /** Updates the action bar title for the current fragment */
    private void updateActionBar() {
        updateActionBarTitle();
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Closing the drawer does not consume the press; the same back press still navigates
        // between fragments below.
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }

        // Clears the launch extra so a later afterDataIsLoaded call finds no target screen.
        getIntent().removeExtra("param1");
        // Pairing goes back to connection, About re-applies the current status, a conversation
        // returns to the mailbox, comments and events go to events, and friends or media stay put
        // because those calls return early. The connection screen leaves the activity only while
        // connecting; the remote fragment may consume back before the default.
        if (mCurrentFragment instanceof PairingFragment) {
            createAndShowConnectionFragment();
        } else if (mCurrentFragment instanceof AboutFragment) {
            updateStateOnStatus(getStatus());

        } else if(mCurrentFragment instanceof MessageFragment){
            createAndShowMailBoxFragment();

        }else if(mCurrentFragment instanceof EventCommentFragment){
            createAndShowEvenementFragment();

        }else if(mCurrentFragment instanceof EventFragment){
            createAndShowEvenementFragment();

        } else if(mCurrentFragment instanceof FriendFragment){
            createAndShowFriendFragment();

        } else if(mCurrentFragment instanceof MediaFragment){
            createAndShowMediaFragment();

        }
         else if (mCurrentFragment instanceof ConnectionFragment) {
            if (getStatus() == ClientListenerService.Status.CONNECTING) {
                super.onBackPressed();
            } else {
                updateStateOnStatus(getStatus());
            }
        } else if (!(mCurrentFragment instanceof RemoteInputFragment)
                || !((RemoteInputFragment) mCurrentFragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    /** Sends the ACTIVE message to mHandler */
    private void active() {
        // Removing all pending messages first cancels a delayed INACTIVE; for example a pause
        // followed by a resume within 1000 ms never tells the service the user was inactive.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(ACTIVE);
    }

    /** Sends the INACTIVE message to mHandler after USER_INACTIVE_TIMEOUT_MS */
    private void inactive() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(INACTIVE, USER_INACTIVE_TIMEOUT_MS);
    }


    @Override
    public void onProgrammeSelect(Program p, View v) {
        // The programme travels in a nested bundle, and the two views found inside the clicked row
        // become shared elements for the transition, so the row layout must hold both ids.
        Intent intent= new Intent(this, ProgrammeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(getString(R.string.programme_key), p);
        intent.putExtra("bundle", bundle);

        ActivityCompat.startActivityForResult(this, intent, REQUEST_PROG_DETAIL,
                ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                        Pair.create(v.findViewById(R.id.frag_prog_icone_prog), getResources().getString(R.string.programme_image_key)),
                        Pair.create(v.findViewById(R.id.frag_prog_icon_channel), getResources().getString(R.string.programme_channel_key))
                ).toBundle());

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case REQUEST_PROG_DETAIL:
                // The result intent carries the chosen Channel. Text state on the TV is reset
                // first inside a try, so a missing service does not stop the toast and the zap;
                // zappe checks the service itself.
                if (resultCode == RESULT_OK){
                    try {
                        mClientService.finishComposingText();
                        waitCmdTV();
                        mClientService.setSelection(0,0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    Channel c = data.getParcelableExtra(getString(R.string.programme_channel_key));
                    Toast.makeText(this, getResources().getString(R.string.fragment_programme_zap_channel,c.getName()), Toast.LENGTH_LONG).show();
                    zappe(String.valueOf(c.getNumber()));
                }
                break;

            case REQUEST_FRIENDS:
                // The selected friends go to the mailbox only when it is still the current screen,
                // since createNewThread acts on that fragment.
                if(resultCode == RESULT_OK && mCurrentFragment instanceof MailBoxFragment && mMailBoxFragment !=null){
                    ArrayList<User> selectedFriends = (ArrayList<User>)data.getSerializableExtra(getString(R.string.friends_key));
                    mMailBoxFragment.createNewThread(selectedFriends);
                }
                break;
            case SEARCH_REQUEST_FRIENDS:
                if(resultCode == RESULT_OK && mCurrentFragment instanceof FriendFragment && mFriendFragment !=null){
                    Toast.makeText(getApplicationContext(), getString(R.string.frag_evt_send_invitation), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

        // The base class sees every result after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }




    /**
     * Types the channel number on the TV as text. For "7": commit "7", then in a batch commit "7"
     * and select 1,1. For "12": commit "1", batch commit "12" and select 1,1, pause, then batch
     * commit "2" and select 2,2. Numbers longer than two digits take only the first path; an empty
     * string throws on substring and is caught.
     */
    public void zappe(String number){
        try{
            if(mClientService != null) {
                mClientService.commitText(number.substring(0, 1), 1);
                mClientService.beginBatchEdit();
                mClientService.commitText(number, 1);
                mClientService.setSelection(1,1);

                if(number.length() == 2) {
                    mClientService.endBatchEdit();
                    waitCmdTV();
                    mClientService.beginBatchEdit();
                    mClientService.commitText(number.substring(1, 2), 1);
                    mClientService.setSelection(2, 2);
                }
                mClientService.endBatchEdit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /** Crée un [ConnectionFragment] et le montre */
    private void createAndShowConnectionFragment() {
        // If the connection screen is already shown it is only refreshed; otherwise the user is
        // marked inactive, since the remote controls are leaving the screen.
        final boolean mIsConnectionFragmentVisible = mCurrentFragment instanceof ConnectionFragment;
        if (mIsConnectionFragmentVisible) {
            updateConnectionFragmentUI();
            return;
        }
        if (mConnectionFragment == null) {
            mConnectionFragment = new ConnectionFragment();
        }
        inactive();
        switchFragment(mConnectionFragment);
    }

    /** Crée un [MailBoxFragment] et le montre */
    private void createAndShowMailBoxFragment(){
        final boolean isMailboxFragment = mCurrentFragment instanceof MailBoxFragment;
        if (isMailboxFragment) {
            return;
        }
        if (mMailBoxFragment == null) {
            mMailBoxFragment = new MailBoxFragment();
        }
        switchFragment(mMailBoxFragment);
    }

    /** Crée un [EventFragment] et le montre */
    public void createAndShowEvenementFragment(){
        final boolean isEventFragment = mCurrentFragment instanceof EventFragment;
        if (isEventFragment) {
            return;
        }
        if (mEventFragment == null) {
            mEventFragment = new EventFragment();
        }
        switchFragment(mEventFragment);
    }


    /** Crée un [ProgrammeFragment] et le montre */
    private void createAndShowProgrammeFragment(){
        final boolean isProgrammeFragment = mCurrentFragment instanceof ProgrammeFragment;
        if (isProgrammeFragment) {
            return;
        }
        // A new instance each time, so the programme list is rebuilt on every visit.
        mProgrammeFragment = new ProgrammeFragment();
        switchFragment(mProgrammeFragment);
    }


    /** Crée un [MessageFragment] et le montre */
    public void createAndShowConversationFragment(com.belrivik.uptvlib.bdd.web.content.Thread thread){
        final boolean isMessageFragment = mCurrentFragment instanceof MessageFragment;
        if (isMessageFragment) {
            return;
        }
        // While a conversation is shown, a request for another thread is ignored because of the
        // early return above.
        mMessageFragment = MessageFragment.newInstance(thread);
        switchFragment(mMessageFragment);
    }

    /** Crée un [EventCommentFragment] et le montre */
    public void createAndShowEventCommentsFragment(Event evenement){
        final boolean isEventCommentFragment = mCurrentFragment instanceof EventCommentFragment;
        if (isEventCommentFragment) {
            return;
        }
        mEventCommentsFragment = EventCommentFragment.newInstance(evenement);
        switchFragment(mEventCommentsFragment);
    }

    /** Crée un [FriendFragment] et le montre */
    public void createAndShowFriendFragment(){
        final boolean isFriendFragment = mCurrentFragment instanceof FriendFragment;
        if (isFriendFragment) {
            return;
        }
        if (mFriendFragment == null) {
            mFriendFragment = new FriendFragment();
        }
        switchFragment(mFriendFragment);
    }

    /** Crée un [MediaFragment] et le montre */
    public void createAndShowMediaFragment(){
        final boolean isMediaFragment = mCurrentFragment instanceof MediaFragment;
        if (isMediaFragment) {
            return;
        }
        if (mMediaFragment == null) {
            mMediaFragment = new MediaFragment();
        }
        switchFragment(mMediaFragment);
    }

    private void createAndShowRemoteFragment(int type) {
        // The mode is saved even when the screen switch below is skipped while hidden, so the next
        // remote screen uses it.
        mLayoutOptionSelected = type;
        RemotePreferences.setControlMode(this, mLayoutOptionSelected);

        // An existing fragment gets the new mode only if it is attached and current; it is then
        // reattached to the service, which may be null until binding completes.
        if (mRemoteInputFragment != null) {
            updateRemoteInputFragmentControlMode(mLayoutOptionSelected);
        } else {
            mRemoteInputFragment = new RemoteInputFragment();
        }
        mRemoteInputFragment.attachRemoteInterface(mClientService);
        active();
        switchFragment(mRemoteInputFragment);
    }

    private void switchFragment(Fragment fragment) {
        // While hidden nothing changes, not even mCurrentFragment, so callers that test the
        // current fragment afterwards still see the old one. commitAllowingStateLoss lets the
        // replace go through even after state was saved.
        if (mActivityIsVisible) {
            mCurrentFragment = fragment;
            if (mCurrentFragment instanceof RemoteInputFragment) {
                updateRemoteInputFragmentOrientation();
            } else {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment)
                    .commitAllowingStateLoss();
            updateActionBar();
        } else {
            Log.w(TAG, "Called switchFragment() when activity is not visible.");
        }
    }

    /**
     * updateRemoteInputFragmentControlMode
     */
    private void updateRemoteInputFragmentControlMode(int controlMode) {
        // The mode is pushed only to a live, current remote fragment; a detached one picks up the
        // mode from preferences when rebuilt.
        if (mActivityIsVisible && isAttached(mRemoteInputFragment)
                && mCurrentFragment instanceof RemoteInputFragment) {
            switch (controlMode) {
                case DPAD:
                    mRemoteInputFragment.setControlMode(DPAD);
                    break;
                case TOUCHPAD:
                    mRemoteInputFragment.setControlMode(TOUCHPAD);
                    break;
                case GAMEPAD:
                    mRemoteInputFragment.setControlMode(GAMEPAD);
                    break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        final boolean mIsMailBoxFragmentVisible = mCurrentFragment instanceof MailBoxFragment;
        final boolean mIsMessageFragmentVisible = mCurrentFragment instanceof MessageFragment;
        final boolean mIsRemoteInputFragmentVisible = mCurrentFragment instanceof RemoteInputFragment;
        final boolean mIsConnectionFragmentVisible = mCurrentFragment instanceof ConnectionFragment;
        final boolean mIsRefreshableFragmentVisible = mCurrentFragment instanceof DeviceListFragment;


        // On the connection screen no items are changed. Elsewhere items are only shown or hidden
        // here, starting from the visibility declared in the menu resource.
        if (mIsConnectionFragmentVisible) {
            return super.onPrepareOptionsMenu(menu);
        }
        if (mIsRemoteInputFragmentVisible) {
            menu.findItem(R.id.menu_action_keyboard).setVisible(true);
        }
        if (mIsRefreshableFragmentVisible) {
            menu.findItem(R.id.menu_action_refresh).setVisible(true);
        }


        // Cached for onDevicesUpdated and onNoDevices, which change its icon; it stays null until
        // this method first runs.
        mMenuInfosConnexion = menu.findItem(R.id.menu_action_infos_connexion);
        if (mIsMailBoxFragmentVisible) {
            mMenuInfosConnexion.setVisible(false);
        }

        if (mIsMessageFragmentVisible) {
            mMenuInfosConnexion.setVisible(false);
        }

        if (mCurrentFragment instanceof EventFragment) {
            mMenuInfosConnexion.setVisible(false);
        }

        if (mCurrentFragment instanceof EventCommentFragment) {
            mMenuInfosConnexion.setVisible(false);
        }
        if (mCurrentFragment instanceof FriendFragment) {
            mMenuInfosConnexion.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        // Adds the Cast route button into the menu item reserved for it.
        CastButtonFactory.setUpMediaRouteButton(this, menu,R.id.media_route_menu_item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Opens the connection screen when a device is saved, otherwise the device list to
            // pick one.
            case R.id.menu_action_infos_connexion:
                if (RemotePreferences.getDeviceInfo(this) != null) {
                    createAndShowConnectionFragment();
                } else {
                    createAndShowHubListFragment();
                }
                return true;
            case R.id.menu_action_keyboard:
                if (isAttached(mRemoteInputFragment)) {
                    mRemoteInputFragment.toggleKeyboard();
                }
                return true;
            case R.id.menu_action_refresh:
                if (isAttached(mDeviceListFragment)) {
                    mDeviceListFragment.restartDiscovery();
                }
                return true;
            case R.id.menu_action_remote_dpad:
                createAndShowRemoteFragment(DPAD);
                return true;
            case R.id.menu_action_remote_trouchpad:
                createAndShowRemoteFragment(TOUCHPAD);
                return true;
            case R.id.menu_action_remote_gamepad:
                createAndShowRemoteFragment(GAMEPAD);
                return true;
        }
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The remote entry always opens DPAD mode and saves it, replacing whatever mode was chosen
        // before; unknown ids just close the drawer.
        switch (id) {
            case R.id.nav_telecommande:
                createAndShowRemoteFragment(DPAD);
                break;
            case R.id.nav_programme:
                createAndShowProgrammeFragment();
                break;
            case R.id.nav_message:
                createAndShowMailBoxFragment();
                break;
            case R.id.nav_evenements:
                createAndShowEvenementFragment();
                break;
            case R.id.nav_amis:
                createAndShowFriendFragment();
                break;
            case R.id.nav_photos:
                createAndShowMediaFragment();
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // While the remote is shown, volume keys are sent to the TV instead of changing phone
            // volume; the empty VOLUME_DOWN case falls into VOLUME_UP. The key is consumed even
            // when nothing is sent because the device is not configured.
            if (mCurrentFragment instanceof RemoteInputFragment) {
                switch (keyCode){
                    case KeyEvent.KEYCODE_VOLUME_DOWN:

                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if(mClientService != null && mConfigured){
                            mClientService.sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
                        }
                        return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown with ACTION_UP so the TV sees a complete press.
        if (mCurrentFragment instanceof RemoteInputFragment) {
            switch (keyCode){
                case KeyEvent.KEYCODE_VOLUME_DOWN:

                case KeyEvent.KEYCODE_VOLUME_UP:
                    if(mClientService != null && mConfigured){
                        mClientService.sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
                    }
                    return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /** Callback to listen for events from the [DeviceListFragment] */
    @Override
    public void onDeviceSelected(DeviceInfo deviceInfo) {
        // The device is saved before the service starts, so the onResume, cancelOrDisconnect and
        // onDevicesAdded checks all see it as the current target.
        RemotePreferences.saveDeviceInfo(this, deviceInfo);
        createAndShowConnectionFragment();
        startClientListenerService();
    }

    /** Callback to listen for events from the [DeviceListFragment] */
    @Override
    public void onDevicesUpdated() {
        // The connection icon is shown as not connected while discovery updates the list.
        updateActionBarTitle(getString(R.string.action_bar_title_select));
        mMenuInfosConnexion.setIcon(R.drawable.btn_bar_home_not_connected);

        final int eventIndex =
                mDevicesUpdatedEventsSeen % DEVICES_UPDATED_EVENT_MULTIPLE;
        mDevicesUpdatedEventsSeen++;
    }

    /** Callback to listen for events from the [DeviceListFragment] */
    @Override
    public void onDevicesAdded(DeviceInfo addedDevice) {
        DeviceInfo deviceInfo = RemotePreferences.getDeviceInfo(this);
        // A newly discovered device with the same name as the saved one triggers an automatic
        // connection; matching is by name only.
        if (deviceInfo != null && deviceInfo.getName().equals(addedDevice.getName())) {
            createAndShowConnectionFragment();
            startClientListenerService();
        }
    }

    /** Callback to listen for events from the [DeviceListFragment] */
    @Override
    public void onNoConnectivity() {
        updateActionBarTitle(getString(R.string.action_bar_title_no_wifi));
    }

    /** Callback to listen for events from the [DeviceListFragment] */
    @Override
    public void onNoDevices() {
        updateActionBarTitle(getString(R.string.action_bar_title_no_devices));
        mMenuInfosConnexion.setIcon(R.drawable.btn_bar_home_not_connected);
    }

    /** Callback to listen for events from the [PairingFragment] */
    @Override
    public void onPairingCancelled() {
        // Pairing is cancelled on the service before falling back to the connection screen or
        // device list.
        if (mClientService != null) {
            mClientService.cancelPairing();
        }
        cancelOrDisconnect();
    }

    /** Callback to listen for events from the [PairingFragment] */
    @Override
    public void onPairingCompleted(String secret) {
        // The secret entered on the pairing screen is handed to the service and the connection
        // screen is shown while it completes.
        if (mClientService != null) {
            mClientService.setPairingSecret(secret);
        }
        createAndShowConnectionFragment();
    }

    private void createAndShowPairingFragment() {
        if (!(mCurrentFragment instanceof PairingFragment)) {
            if (mPairingFragment == null) {
                mPairingFragment = new PairingFragment();
            }
            switchFragment(mPairingFragment);
        }
    }

    private void createAndShowHubListFragment() {
        // Showing the list resets the update counter; an already shown list is left as is.
        if (!(mCurrentFragment instanceof DeviceListFragment)) {
            if (mDeviceListFragment == null) {
                mDeviceListFragment = new DeviceListFragment();
            }
            mDevicesUpdatedEventsSeen = 0;
            switchFragment(mDeviceListFragment);
        }
    }

            /**
             * Implémentation de callback pour l'interface protocole de communication client-serveur Android TV
             */
            class ClientListener extends ClientListenerService.Listener {

                /**
                 * Reset when voice input starts or stops and set on the first sound level
                 * received.
                 */
                private boolean mHasSentSoundLevel = false;



                @Override
                public void onConnecting(Device device) {
                    // A new connection attempt invalidates the previous configuration until
                    // onConfigureSuccess arrives.
                    mConfigured = false;
                    updateState();
                }

                @Override
                public void onConnected(Device device) {
                    updateState();
                }

                @Override
                public void onConnectFailed(Device device) {

                    // Forgetting the device means a following cancelOrDisconnect shows the device
                    // list rather than retrying the same device.
                    RemotePreferences.saveDeviceInfo(HomeActivity.this, null);
                    updateState();
                }

                @Override
                public void onDisconnected(Device device) {
                    // With a device still saved, a reconnect is posted on the UI thread, which
                    // starts the service again after its 500 ms delay.
                    if (RemotePreferences.getDeviceInfo(HomeActivity.this) != null) {
                        runOnUiThread(new Reconnect());
                    }
                    mConfigured = false;
                    updateState();
                }

                @Override
                public void onPairingRequired(Device device) {
                    // Pairing needs the visible screen; when hidden, the device is forgotten and
                    // pairing cancelled instead of leaving it pending.
                    if (mActivityIsVisible) {
                        createAndShowPairingFragment();
                    } else {

                        RemotePreferences.saveDeviceInfo(HomeActivity.this, null);
                        if (mClientService != null) {
                            mClientService.cancelPairing();
                        }
                    }
                }

                @Override
                public void onShowIme(Device device, EditorInfo editorInfo, boolean restarting,
                                      ExtractedText extractedText) {
                    // Keyboard, voice and completion events reach the remote fragment only when it
                    // is both attached and current; events arriving on other screens are dropped.
                    if (isAttached(mRemoteInputFragment)
                            && (mCurrentFragment == mRemoteInputFragment)) {
                        mRemoteInputFragment.showIme(editorInfo, extractedText);
                    }
                }

                @Override
                public void onHideIme(Device device) {
                    if (isAttached(mRemoteInputFragment)
                            && (mCurrentFragment == mRemoteInputFragment)) {
                        mRemoteInputFragment.hideIme();
                    }
                }

                @Override
                public void onStartVoice(Device device) {
                    // Receives the onStartVoice event from Client
                    mHasSentSoundLevel = false;
                    if (isAttached(mRemoteInputFragment)
                            && (mCurrentFragment == mRemoteInputFragment)) {
                        mRemoteInputFragment.startVoice(false);
                    }
                }

                @Override
                public void onVoiceSoundLevel(Device device, int level) {
                    if (isAttached(mRemoteInputFragment)
                            && (mCurrentFragment == mRemoteInputFragment)) {
                        mRemoteInputFragment.setSoundLevel(level);
                    }
                    if (!mHasSentSoundLevel) {
                        mHasSentSoundLevel = true;
                    }
                }

                @Override
                public void onStopVoice(Device device) {
                    mHasSentSoundLevel = false;
                    if (isAttached(mRemoteInputFragment)
                            && (mCurrentFragment == mRemoteInputFragment)) {
                        mRemoteInputFragment.stopVoice();
                    }
                }

                @Override
                public void onAsset(Device device, String path, Map<String, String> tags, byte[] value) {
                    // Implémentation spécifique si nécessaire.
                }

                @Override
                public void onCompletionInfo(Device device, CompletionInfo[] info) {
                    if (isAttached(mRemoteInputFragment)
                            && (mCurrentFragment == mRemoteInputFragment)) {
                        mRemoteInputFragment.updateCompletionInfo(info);
                    }
                }

                @Override
                public void onConfigureSuccess(Device device) {
                    // The ACTIVE message goes out only when visible, matching the check done on
                    // the CONNECTED status.
                    mConfigured = true;
                    if (mActivityIsVisible) {
                        active();
                    }
                }

                @Override
                public void onBundle(Device device, int type, Bundle bundle) {
                    // Implémentation spécifique si nécessaire.
                }

                @Override
                public void onConfigureFailure(Device device, int code) {

                }

                @Override
                public void onException(Device device, Exception e) {
                    Log.e(TAG, String.format("Received exception; %s ", e.getMessage()));
                }

                /**
                 * A stopped service is handled like an unbinding, with a null component name,
                 * which clears the reference and re-applies the status.
                 */
                @Override
                public void onServiceDeath() {
                    //le service s'est arrêté : traité comme une déconnexion
                    mServiceConnection.onServiceDisconnected(null);
                }

                @Override
                public void onDeveloperStatus(Device device, boolean enabled) {
                    // Bug reports are allowed only when the device reports developer mode and the
                    // phone runs KitKat or later.
                    mAllowBugReport = enabled && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
                }

                @Override
                public void onBugReportStatus(Device device, int status) {
                }

                class Reconnect implements Runnable {

                    @Override
                    public void run() {
                        reconnect();
                    }
                }
            }

            /**
             * Implément callback for the TV communication protocol interface
             */
            class ServiceTvConnection implements ServiceConnection {

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    // With the reference cleared, getStatus returns NO_CONNECTION, so updateState
                    // below falls back to the connection screen or device list.
                    mClientService = null;
                    if (mRemoteInputFragment != null) {
                        mRemoteInputFragment.attachRemoteInterface(null);
                    }
                    updateState();
                }

                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    // The binder is a local one from the same process, which gives direct access
                    // to the service object.
                    ClientListenerService.LocalBinder binder = (ClientListenerService.LocalBinder) service;
                    mClientService = binder.getService();
                    // The listener is registered before the status is read, so later callbacks
                    // reach this activity; the notification shown in onPause is then dismissed
                    // since the screen is back.
                    mClientService.setRemoteListener(mClientListener);

                    mBound = true;
                    if (mRemoteInputFragment != null) {
                        mRemoteInputFragment.attachRemoteInterface(mClientService);
                    }
                    updateState();
                    dismissNotification();
                }
            }

            class ConnectionReceiver extends BroadcastReceiver {

                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    // For connectivity changes the device is back online unless
                    // EXTRA_NO_CONNECTIVITY is set; for Bluetooth only a new state of STATE_ON
                    // counts, so turning Bluetooth off gives false.
                    final boolean isBackOnline =
                            ConnectivityManager.CONNECTIVITY_ACTION.equals(action) ? !intent
                                    .getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                                    : (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                                    && (BluetoothAdapter.STATE_ON == intent.getIntExtra(
                                    BluetoothAdapter.EXTRA_STATE, -1)));

                    // A reconnect is started only when the status is not already CONNECTED.
                    if (!intent.hasExtra("param1") && isBackOnline && (getStatus() != ClientListenerService.Status.CONNECTED)) {
                        reconnect();
                    }
                }
            }

            /**
             * Handler qui transmet l'état actif/inactif de l'utilisateur au service
             */
            class TvHandler extends Handler {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case ACTIVE:
                            // Interactive state is sent only after configuration, so ACTIVE or
                            // INACTIVE messages arriving earlier are dropped.
                            if (mClientService != null && mConfigured) {
                                mClientService.interactive(true);
                            }
                            break;
                        case INACTIVE:
                            if (mClientService != null && mConfigured) {
                                mClientService.interactive(false);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onGetChannels(UptvBddInfo query) {
                // A null result is ignored; a failed query shows the server message, and a parsing
                // exception stops the loading animation and shows a generic error.
                if(query != null){
                    try {
                        if(query.isSuccess()) {
                            // user is non-null here because loadData only runs when a user was
                            // found in onCreate.
                            user.setChannels(ContentFactory.mapJsonChannels(query));
                        }else{
                            String error = query.getMessage();
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        animeLoading(false);
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "La requête a échoué.", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onGetMyFriends(UptvBddInfo query) {
                if (query != null) {
                    try {
                        if (query.isSuccess()) {
                            user.setFriends(ContentFactory.mapJsonFriends(query));
                        }else {
                            String error = query.getMessage();
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        animeLoading(false);
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "La requête a échoué.", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onGetSearchFriends(UptvBddInfo query) {

            }

            @Override
            public void onJoinFriend(UptvBddInfo query) {

            }

            @Override
            public void onDeclineFriend(UptvBddInfo query) {

            }

            @Override
            public void onLeaveFriend(UptvBddInfo query) {

            }


            @Override
            public void onGetAllProgramme(UptvBddInfo query) {
                SharedPreferences defaultSharedPreferences;
                SharedPreferences.Editor editor;
                // The loading animation is stopped before the result is checked, so it ends even
                // for a null query.
                animeLoading(false);
                if(query != null) {
                    try {
                        if (query.isSuccess()) {
                            listProgrammes = ContentFactory.mapJsonPrograms(query, new Date());
                            defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            editor = defaultSharedPreferences.edit();
                            // The time of this successful load is stored as text under the
                            // dateProgramme key.
                            editor.putString(getString(R.string.dateProgramme), new Date().toString());
                            editor.apply();
                            editor.commit();

                        }else{
                            Toast.makeText(this, query.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(this, "La requête a échoué.", Toast.LENGTH_LONG).show();
                    }
                }

                // Runs after success, failure or a null result alike, so the start screen from the
                // launching intent opens in each case.
                afterDataIsLoaded();
            }

            @Override
            public void onGetDetailsProgramme(UptvBddInfo query) {

            }

            /**
             * Fragments read the user and the programme list through these accessors; the list is
             * null until a programme load succeeds.
             */
            public User getUserUptv(){
                    return user;
            }

            public  ArrayList<Program> getListProgrammes(){
                return listProgrammes;
            }

    private void waitCmdTV(){
        // Pauses the calling thread with an empty counting loop between commands sent to the TV;
        // its duration depends on the device speed.
        for (int i = 0; i < 10000000; i++){

        }
    }


        /**
         * Declared static so it holds no reference to the activity; it keeps the namespace used to
         * register and unregister it, and incoming messages are only logged.
         */
        static class PictureUpTVChannel implements Cast.MessageReceivedCallback {

            private final String mNamespace;

            PictureUpTVChannel(String namespace) {
                mNamespace = namespace;
            }

            public String getNamespace() {
                return mNamespace;
            }

            @Override
            public void onMessageReceived(CastDevice castDevice, String namespace,
                                          String message) {
                Log.d(TAG, "onMessageReceived: " + message);
            }
        }

        /**
         * Started and resumed sessions become mCastSession, but only a start opens the message
         * channel; an end of the tracked session closes it. Each change refreshes the menu so the
         * Cast button reflects the session.
         */
        private SessionManagerListener<CastSession> mSessionManagerListener =
                new SessionManagerListener<CastSession>() {

                    @Override
                    @SuppressLint("RestrictedApi")
                    public void onSessionEnded(CastSession session, int error) {
                        Log.d(TAG, "Session ended");
                        // Only the tracked session is cleaned up, so the end of some other session
                        // leaves the current channel open.
                        if (mCastSession == session) {
                            cleanupSession();
                        }
                        invalidateOptionsMenu();
                    }

                    @Override
                    @SuppressLint("RestrictedApi")
                    public void onSessionResumed(CastSession session, boolean wasSuspended) {
                        Log.d(TAG, "Session resumed");
                        mCastSession = session;
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onSessionResumeFailed(CastSession session, int error) {
                    }

                    @Override
                    @SuppressLint("RestrictedApi")
                    public void onSessionStarted(CastSession session, String sessionId) {
                        Log.d(TAG, "Session started");
                        mCastSession = session;
                        invalidateOptionsMenu();
                        startCustomMessageChannel();
                    }

                    @Override
                    public void onSessionStartFailed(CastSession session, int error) {
                    }

                    @Override
                    public void onSessionStarting(CastSession session) {}

                    @Override
                    public void onSessionEnding(CastSession session) {}

                    @Override
                    public void onSessionResuming(CastSession session, String sessionId) {}

                    @Override
                    public void onSessionSuspended(CastSession session, int reason) {}

        };
    }
