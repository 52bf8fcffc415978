/*
 * Hosts one content fragment at a time (device list, connection, pairing, remote input, about or
 * license) and moves between them according to the connection status that ClientListenerService
 * reports. onResume registers a connectivity and Bluetooth receiver and, when a device is saved in
 * preferences, starts and binds the service. onPause unbinds and schedules the inactive signal,
 * then either asks the service to show its notification or stops the service. Status changes
 * arrive through ClientListener and ServiceTvConnection and funnel into updateState, which drops
 * repeated statuses and lets updateStateOnStatus choose the screen and drawer item. active and
 * inactive post messages to TvHandler, which tells the service whether the user is interacting,
 * but only once the connection is configured.
 */
package com.google.android.tv.remote;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.belrivik.uptv.R;
import com.belrivik.uptv.fragment.RemoteInputFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.tv.support.remote.core.Device;
import com.google.android.tv.support.remote.discovery.DeviceInfo;
import com.google.android.tv.support.remote.widget.DeviceListFragment;
import com.google.android.tv.support.remote.widget.PairingFragment;
import com.google.android.tv.support.remote.widget.UptvDeviceListener;
import com.google.android.tv.support.remote.widget.UptvPairingListener;

import java.util.Map;

/**
 * Acts as the device-list, pairing and navigation-drawer callback target, so fragment events come
 * back here and are turned into screen switches and service calls.
 */
public class CoreRemoteActivity extends AppCompatActivity
        implements UptvDeviceListener, UptvPairingListener, NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Tag for every log line written by this activity and its inner classes.
     */
    private static final String TAG = "ATVRemote.Activity";

    private static final boolean GSERVICES_HELP_ENABLED_DEFAULT = false;

    /**
     * DPAD, TOUCHPAD and GAMEPAD serve as the control mode stored in preferences, as drawer
     * positions 0 to 2 (which onNavigationDrawerItemSelected maps back to these modes), and as the
     * argument passed to the drawer's selectItem.
     */
    public static final int DPAD = 0;
    public static final int TOUCHPAD = 1;
    public static final int GAMEPAD = 2;
    /**
     * inactive() posts INACTIVE this many milliseconds late, so a quick return to the screen can
     * cancel it: active() removes all pending messages before sending ACTIVE.
     */
    private static final int USER_INACTIVE_TIMEOUT_MS = 1000;
    /**
     * Modulus applied to the devices-updated counter in onDevicesUpdated.
     */
    private static final int DEVICES_UPDATED_EVENT_MULTIPLE = 10;
    /**
     * ACTIVE and INACTIVE are the message codes that TvHandler switches on.
     */
    private static final int ACTIVE = 1;
    private static final int INACTIVE = 2;
    /**
     * Request code passed to requestPermissions, and the only code that onRequestPermissionsResult
     * reacts to.
     */
    private static final int APP_PERMISSION_REQUEST = 11;
    /**
     * Values array cached once and indexed by ordinal in updateStateOnStatus.
     */
    private static ClientListenerService.Status[] sStatusValues = ClientListenerService.Status.values();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * ACTIVE and INACTIVE run on the main thread.
     */
    private final Handler mHandler = new TvHandler();
    /**
     * Registered in onResume and unregistered in onPause, so connectivity changes only trigger
     * reconnects while the activity is in the foreground.
     */
    private final BroadcastReceiver mConnectionChangeReceiver = new ConnectionReceiver();
    /**
     * The fragment last placed in R.id.content by switchFragment, or restored in onCreate; most
     * screen decisions test it with instanceof.
     */
    private Fragment mCurrentFragment;
    /**
     * Each screen type keeps one cached instance. createAndShow methods create it on first use and
     * then reuse it, so repeated navigation does not pile up new fragments.
     */
    private RemoteInputFragment mRemoteInputFragment = null;
    private ConnectionFragment mConnectionFragment = null;
    private DeviceListFragment mDeviceListFragment = null;
    private PairingFragment mPairingFragment = null;
    private AboutFragment mAboutFragment = null;
    private LicenseFragment mLicenseFragment = null;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;
    /**
     * Taken from the layout in onCreate and used for back handling, item selection and status
     * display.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Gates fragment switches, service binding, drawer updates and the ACTIVE signal, so callbacks
     * arriving while hidden leave the UI untouched.
     */
    private boolean mActivityIsVisible = false; // True if activity is visible

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. onPause does not clear it,
     * so the delayed INACTIVE can still reach the service after unbinding.
     */
    private ClientListenerService mClientService = null; // Service for sending remote events
    private boolean mBound = false; // True if Service is bound to Activity
    /**
     * Rebuilt on every startClientListenerService call, and reused by bind and by stopService in
     * onPause.
     */
    private Intent mServiceIntent = null; // Intent for starting Service
    private int mLayoutOptionSelected = DPAD; // User selected UI layout
    /**
     * Set by onConfigureSuccess and cleared on connecting, disconnect and the disconnect statuses.
     * Volume keys and interactive signals reach the service only while it is true.
     */
    private boolean mConfigured = false; // True if connection is configured, false otherwise.
    private int mDevicesUpdatedEventsSeen = 0; // Number of updates events that have occurred
    /**
     * Recomputed on every developer-status callback from the service.
     */
    private boolean mAllowBugReport = false;
    /**
     * Status that updateState last acted on. Setting it to null forces the next updateState to
     * re-run the status handling.
     */
    private ClientListenerService.Status mLastConnectionStatus; // Last connection status
    private ServiceConnection mServiceConnection = new ServiceTvConnection();
    /**
     * Handed to the service in onServiceConnected; its callbacks drive status updates, IME, voice
     * and pairing.
     */
    private final ClientListenerService.Listener mClientListener = new ClientListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an acknowledged terms-of-service flag the activity ends at once. The return
        // skips all layout setup, and a finish() called in onCreate goes straight to onDestroy.
        if (!RemotePreferences.getIsTOSAcked(this)) {
            finish();
            return;
        }

        // The permission request runs before the layout is set; the answer arrives later in
        // onRequestPermissionsResult.
        checkAndRequestPermissions();

        setContentView(R.layout.activity_remote);

        // Restores the saved control mode, so a recreated remote screen opens in the last mode
        // chosen.
        mLayoutOptionSelected = RemotePreferences.getControlMode(this);

        // The drawer fragment is declared in the layout, so it exists once setContentView has run.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Toolbar title and status bar colours come from app resources.
        toolbar.setTitleTextColor(getResources().getColor(R.color.background_uptv_blue));
        drawer.setStatusBarBackgroundColor(getResources().getColor(R.color.action_bar_background));

        // Set up our action bar
        setSupportActionBar(toolbar);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(drawer, getSupportActionBar(), false);

        // Set up fragments
        mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        // After recreation the fragment manager has already restored the content fragment.
        // Re-linking it to its cached field lets createAndShow reuse that instance instead of
        // adding a second one. On first launch it is null and onResume picks the screen.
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

            // A requested orientation is not part of the restored fragment state, so it is applied
            // again: the remote screen uses its mode's orientation and every other screen locks to
            // portrait.
            if(mCurrentFragment instanceof RemoteInputFragment) {
                updateRemoteInputFragmentOrientation();
            } else {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        // These window flags let the remote be used over the lock screen without unlocking first.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request asks for the microphone first and location second, in the order used by
        // checkAndRequestPermissions. Both must be granted, or the activity finishes.
        if (requestCode == APP_PERMISSION_REQUEST) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Success
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before anything else, because startClientListenerService binds and switchFragment
        // switches only while this is true.
        mActivityIsVisible = true;

        // Intent filter and broadcast receiver for connectivity changes
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Listens for network and Bluetooth changes so ConnectionReceiver can reconnect when a
        // link comes back.
        registerReceiver(mConnectionChangeReceiver, filter);

        // The About and License screens are left alone: status-driven navigation is skipped so the
        // user is not pulled away while reading.
        boolean showingAboutOrLicense = mCurrentFragment instanceof AboutFragment
                || mCurrentFragment instanceof LicenseFragment;

        // When a service reference survives from before the pause, ACTIVE is sent and the last
        // status is cleared. updateState then re-applies the screen even if the status has not
        // changed.
        if (mClientService != null) {
            active();
            mLastConnectionStatus = null;
            if (!showingAboutOrLicense) {
                updateState();
            }
        }

        // With a saved device the service is started and bound, and its status later picks the
        // screen. With no saved device and no fragment, the device list is shown.
        if (!showingAboutOrLicense) {
            if (RemotePreferences.getDeviceInfo(this) != null) {
                startClientListenerService();
            } else if (mCurrentFragment == null) {
                // Launch DeviceSelect if there is no current connection.
                createAndShowHubListFragment();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing the reference makes createAndShowRemoteFragment build a new RemoteInputFragment
        // and replace the content with it, so the remote is inflated for the new configuration in
        // the current mode.
        if(mCurrentFragment instanceof RemoteInputFragment) {
            updateRemoteInputFragmentOrientation();
            mRemoteInputFragment = null; // Re-create the RemoteInputFragment reference
            createAndShowRemoteFragment(mLayoutOptionSelected);
        }
    }


    @Override
    protected void onPause() {
        // Cleared first, so service callbacks that arrive during or after the pause skip UI work.
        mActivityIsVisible = false;
        // inactive() only posts a delayed message. The service reference is kept so TvHandler can
        // still deliver it, while the binding itself is released here.
        if (mClientService != null) {
            inactive();
            if (mBound) {
                unbindService(mServiceConnection);
                mBound = false;
            }
        }

        // When the service instance is retained it keeps running and shows its notification, which
        // onServiceConnected dismisses after the next bind. Otherwise the started service is
        // stopped.
        if (RemotePreferences.RETAIN_SERVICE_INSTANCE) {
            displayNotification();
        } else {
            // After unbind, we want the Service to close as well. Assuming we are not
            // performing a backgrounding operation, we want to shut down the Service as it is in
            // the background.
            stopService(mServiceIntent);
        }
        // Matches the registration in onResume, so the receiver is registered only between resume
        // and pause.
        unregisterReceiver(mConnectionChangeReceiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes Back first and is only closed.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.setDrawerState(false);
            return;
        }

        // Back steps from pairing to the connection screen and from licenses to About. About
        // returns to the screen that fits the current status.
        if (mCurrentFragment instanceof PairingFragment) {
            createAndShowConnectionFragment();
        } else if (mCurrentFragment instanceof LicenseFragment) {
            createAndShowAboutFragment();
        } else if (mCurrentFragment instanceof AboutFragment) {
            // Return to wherever the user was.
            updateStateOnStatus(getStatus());
        } else if (mCurrentFragment instanceof ConnectionFragment) {
            // Only while connecting does Back leave the activity's default path. At any other
            // status it returns to the screen for that status.
            if (getStatus() == ClientListenerService.Status.CONNECTING) {
                // We want Back to cancel the connection attempt.
                super.onBackPressed();
            } else {
                // Otherwise return to the screen for the current status.
                updateStateOnStatus(getStatus());
            }
        } else if (mCurrentFragment instanceof RemoteInputFragment) {
            RemoteInputFragment remoteInputFragment = (RemoteInputFragment) mCurrentFragment;
            // The remote fragment gets Back first. A false return means it did not use the press,
            // so the default behaviour runs.
            if (!remoteInputFragment.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_remote_menu, menu);
        // Re-applies the stored title after the menu is inflated.
        restoreActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    public void onOpenSourceLicenses() {
        createAndShowLicenseFragment();
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The connection screen returns before any item is touched, so it shows the menu exactly
        // as inflated.
        if (mCurrentFragment instanceof ConnectionFragment) {
            return super.onPrepareOptionsMenu(menu);
        } else if (mCurrentFragment instanceof RemoteInputFragment) {
            // The keyboard item is made visible only on the remote screen, and the refresh item
            // only on the device list. invalidateOptionsMenu in updateActionBar re-runs this
            // method after every switch.
            MenuItem keyboard = menu.findItem(R.id.menu_action_keyboard);
            keyboard.setVisible(true);
        }

        if (mCurrentFragment instanceof DeviceListFragment) {
            MenuItem refresh = menu.findItem(R.id.menu_action_refresh);
            refresh.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Drawer positions 0 to 2 open the remote in the matching mode. Position 3 opens the
        // connection screen when a device is saved and the device list otherwise. Position 5 opens
        // About, and other positions do nothing.
        switch (position) {
            case 0:
                createAndShowRemoteFragment(DPAD);
                break;
            case 1:
                createAndShowRemoteFragment(TOUCHPAD);
                break;
            case 2:
                createAndShowRemoteFragment(GAMEPAD);
                break;
            case 3:
                if (RemotePreferences.getDeviceInfo(this) != null) {
                    createAndShowConnectionFragment();
                } else {
                    createAndShowHubListFragment();
                }
                break;
            case 5:
                createAndShowAboutFragment();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Refresh restarts discovery only if the list fragment has a view. The item counts as
            // handled either way.
            case R.id.menu_action_refresh:
                if (isAttached(mDeviceListFragment)) {
                    mDeviceListFragment.restartDiscovery();
                }
                return true;
            case R.id.menu_action_keyboard:
                if (isAttached(mRemoteInputFragment)) {
                    mRemoteInputFragment.toggleKeyboard();
                }

                return true;
            // Mode items go through selectNavigationDrawerFragmentItem, which does nothing unless
            // the activity is visible and the drawer attached.
            case R.id.menu_action_remote_dpad:
                selectNavigationDrawerFragmentItem(DPAD);
                return true;
            case R.id.menu_action_remote_trouchpad:
                selectNavigationDrawerFragmentItem(TOUCHPAD);
                return true;
            case R.id.menu_action_remote_gamepad:
                selectNavigationDrawerFragmentItem(GAMEPAD);
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // On the remote screen the volume keys are sent to the device as key-down events. They are
        // consumed even when nothing is sent, so the phone's own volume is not changed there.
        if (mCurrentFragment instanceof RemoteInputFragment) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (mClientService != null && mConfigured) {
                        mClientService.sendKeyEvent(keyCode, KeyEvent.ACTION_DOWN);
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Key-up counterpart of onKeyDown, under the same service and configured conditions.
        if (mCurrentFragment instanceof RemoteInputFragment) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (mClientService != null && mConfigured) {
                        mClientService.sendKeyEvent(keyCode, KeyEvent.ACTION_UP);
                    }
                    return true;
            }
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    /**
     * UptvDeviceListener #onDevicesAdded()
     */
    @Override
    public void onDevicesAdded(DeviceInfo newDeviceInfo) {
    }

    /**
     * DeviceListener #onDevicesUpdated()
     */
    @Override
    public void onDevicesUpdated() {
        // A fresh device list sets the selection title and counts the update.
        // createAndShowHubListFragment resets the count to zero.
        updateActionBarTitle(getString(R.string.action_bar_title_select));

        // The counter cycles through 0 to 9; for example, after 23 updates the index is 23 % 10 =
        // 3.
        int randIndex = mDevicesUpdatedEventsSeen % DEVICES_UPDATED_EVENT_MULTIPLE;
        mDevicesUpdatedEventsSeen++;
    }

    /**
     * DeviceListener #onNoConnectivity()
     */
    @Override
    public void onNoConnectivity() {
        // Discovery found no connectivity, so only the title changes.
        updateActionBarTitle(getString(R.string.action_bar_title_no_wifi));
    }

    /**
     * DeviceListener #onNoDevices()
     */
    @Override
    public void onNoDevices() {
        // Discovery found no devices, so only the title changes.
        updateActionBarTitle(getString(R.string.action_bar_title_no_devices));
    }

    /**
     * DeviceListener #onDeviceSelected()
     */
    @Override
    public void onDeviceSelected(DeviceInfo deviceInfo) {
        // The saved device is what onResume, drawer position 3 and the reconnect paths check, so
        // it is written before the service starts connecting.
        RemotePreferences.saveDeviceInfo(this, deviceInfo);

        // The connection screen is shown first, and the service then starts and, while visible,
        // binds. Status callbacks update that screen.
        createAndShowConnectionFragment();
        startClientListenerService();
    }

    /**
     * PairingListener #onPairingCompleted()
     */
    @Override
    public void onPairingCompleted(String code) {
        // The code goes to the service only while bound. The screen returns to the connection view
        // either way.
        if (mClientService != null) {
            mClientService.setPairingSecret(code);
        }
        createAndShowConnectionFragment();
    }

    /**
     * PairingListener #onPairingCancelled()
     */
    @Override
    public void onPairingCancelled() {
        // Cancels pairing on the service, then clears the saved device and selects drawer item 3,
        // the case that onNavigationDrawerItemSelected maps to the device list when no device is
        // saved.
        if (mClientService != null) {
            mClientService.cancelPairing();
        }
        cancelOrDisconnect();
    }

    public void onConnected(Bundle bundle) {
    }

    public void onConnectionSuspended(int cause) {
    }

    /**
     * Shows the Play services error dialog. Cancelling it runs OnCancel, which ends the activity.
     */
    public void onConnectionFailed(ConnectionResult result) {
        Log.w(TAG, "Gms version is not current, notification shown");
        GoogleApiAvailability.getInstance().showErrorDialogFragment(this, result.getErrorCode(), 0, new OnCancel());
    }

    /**
     * Error dialog closure handler
     */
    class OnCancel implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Dismissing the error dialog closes the activity.
            finish();
        }
    }

    /**
     * Called to support disconnection by the user
     */
    public void cancelOrDisconnect() {
        // Clearing the saved device first means the resulting onDisconnected callback finds no
        // device and does not schedule a Reconnect.
        RemotePreferences.saveDeviceInfo(this, null);
        if (mClientService != null) {
            mClientService.disconnect();
        }
        // Selects drawer position 3 on the drawer directly, without the visibility check used by
        // selectNavigationDrawerFragmentItem.
        mNavigationDrawerFragment.selectItem(3);
    }


    /**
     * Explicit reconnect request
     */
    public void reconnect() {
        // Starts the service again and binds it if the activity is visible and not yet bound.
        startClientListenerService();
    }

    /**
     * Return the status of the connection
     */
    public ClientListenerService.Status getStatus() {
        // With no bound service the status is NO_CONNECTION, which updateStateOnStatus treats as a
        // disconnect.
        return (mClientService == null) ? ClientListenerService.Status.NO_CONNECTION
                : mClientService.getStatus();
    }

    /**
     * Requests a bug report from the connected device.
     */
    void takeBugReport() {
        if (mClientService != null) {
            // Forwarded only while a service is bound; otherwise the request is ignored.
            mClientService.takeBugReport();
        }
    }

    private void checkAndRequestPermissions() {
        // Both permissions are requested together whenever either one is missing. If both are
        // already granted, no request is made.
        int permissionCheckMic = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);
        int permissionCheckLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permissionCheckMic != PackageManager.PERMISSION_GRANTED
                || permissionCheckLocation != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION},
                    APP_PERMISSION_REQUEST);
        }
    }

    /**
     * Returns true if the fragment is in a state to be interacted with.
     */
    private boolean isAttached(Fragment fragment) {
        // Having a view is required, so a fragment that was created but not yet shown, or was
        // taken down, counts as not attached.
        return fragment != null && !fragment.isRemoving() && !fragment.isDetached()
                && fragment.getView() != null;
    }


    private void createAndShowAboutFragment() {
        // Does nothing when About is already current, which avoids a needless replace transaction.
        if (!(mCurrentFragment instanceof AboutFragment)) {
            if (mAboutFragment == null) {
                mAboutFragment = new AboutFragment();
            }

            switchFragment(mAboutFragment);
        }
    }

    private void createAndShowLicenseFragment() {
        // Does nothing when the licence screen is already current.
        if (!(mCurrentFragment instanceof LicenseFragment)) {
            if (mLicenseFragment == null) {
                mLicenseFragment = new LicenseFragment();
            }

            switchFragment(mLicenseFragment);
        }
    }

    private void createAndShowPairingFragment() {
        // Does nothing when pairing is already current, so repeated pairing requests keep the same
        // screen.
        if (!(mCurrentFragment instanceof PairingFragment)) {
            if (mPairingFragment == null) {
                mPairingFragment = new PairingFragment();
            }

            switchFragment(mPairingFragment);
        }
    }

    private void createAndShowHubListFragment() {
        // Does nothing when the list is already current. Otherwise the update counter restarts at
        // zero each time the list is shown.
        if (!(mCurrentFragment instanceof DeviceListFragment)) {
            if (mDeviceListFragment == null) {
                mDeviceListFragment = new DeviceListFragment();
            }
            mDevicesUpdatedEventsSeen = 0;
            switchFragment(mDeviceListFragment);
        }
    }

    private void createAndShowConnectionFragment() {
        // An existing connection screen is only refreshed. Switching to it sends the delayed
        // inactive signal, since it is not the interactive remote.
        if (mCurrentFragment instanceof ConnectionFragment) {
            updateConnectionFragmentUI();
        } else {
            if (mConnectionFragment == null) {
                mConnectionFragment = new ConnectionFragment();
            }

            inactive();
            switchFragment(mConnectionFragment);
        }
    }

    private void createAndShowRemoteFragment(int id) {
        // The mode is saved before anything else, so onCreate restores it after recreation.
        mLayoutOptionSelected = id;
        RemotePreferences.setControlMode(this, mLayoutOptionSelected);
        // An existing fragment gets the new mode, applied only when visible, attached and current.
        // Otherwise a new fragment is created.
        if (mRemoteInputFragment != null) {
            updateRemoteInputFragmentControlMode(mLayoutOptionSelected);
        } else {
            mRemoteInputFragment = new RemoteInputFragment();
        }

        // The service may still be null here. onServiceConnected attaches it later if the fragment
        // exists by then.
        mRemoteInputFragment.attachRemoteInterface(mClientService);
        // Unlike the other createAndShow methods, this one switches even when the remote is
        // already showing, so the replace and the orientation update run again.
        active();
        switchFragment(mRemoteInputFragment);
    }

    private void updateRemoteInputFragmentOrientation() {
        if (mCurrentFragment instanceof RemoteInputFragment) {
            // D-pad and touchpad leave the orientation free, the gamepad locks to landscape, and
            // any other mode value locks to portrait.
            switch (mLayoutOptionSelected) {
                case DPAD:
                case TOUCHPAD:
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                case GAMEPAD:
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                default:
                    setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            return;
        }
        // Reached only when another fragment is current; the orientation is then left as it is.
        Log.e(TAG, "Current fragment is not the RemoteInputFragment");
    }

    private void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    private void updateState() {
        // Holding the status from this call is how duplicates are dropped. For example, two
        // CONNECTED callbacks in a row run the status handling only once.
        ClientListenerService.Status status = getStatus();

        // Do not update for duplicate events
        if (mLastConnectionStatus != status) {
            mLastConnectionStatus = status;
            updateStateOnStatus(status);
        }
    }

    private void updateStateOnStatus(ClientListenerService.Status status) {
        // We always want to listen for status changes
        updateNavigationDrawerFragmentUI(status);

        // sStatusValues is a cached copy of values(), so indexing it by ordinal() yields the same
        // constant as status. status must be non-null here, or ordinal() throws.
        switch (sStatusValues[status.ordinal()]) {
            // On CONNECTED the drawer selects the saved mode's item. Interactive mode is sent only
            // when the activity is visible and the connection configured. Otherwise the case falls
            // through into the disconnect handling.
            case CONNECTED:
                switch (mLayoutOptionSelected) {
                    case DPAD:
                        selectNavigationDrawerFragmentItem(DPAD);
                        break;
                    case TOUCHPAD:
                        selectNavigationDrawerFragmentItem(TOUCHPAD);
                        break;
                    case GAMEPAD:
                        selectNavigationDrawerFragmentItem(GAMEPAD);
                        break;
                }

                // Activate the service if the screen is active
                if (mActivityIsVisible && mConfigured) {
                    active();
                    break;
                }
                // Not yet configured or not visible: handled like a disconnect
            case DISCONNECTED:
                // On the remote screen the user stays put after a disconnect. Any other screen
                // goes back through cancelOrDisconnect.
                mConfigured = false;
                if (!(mCurrentFragment instanceof RemoteInputFragment)) {
                    cancelOrDisconnect();
                }
                break;
            // NO_CONNECTION always clears the saved device. It is also the status getStatus
            // reports when no service is bound.
            case NO_CONNECTION:
                mConfigured = false;
                cancelOrDisconnect();
                break;
            // Any other status, such as CONNECTING, leaves the current screen as it is.
            default:
                // Do nothing
                break;
        }

        // The connection screen shows the status, so it is refreshed after every handled status.
        if (mCurrentFragment instanceof ConnectionFragment) {
            updateConnectionFragmentUI();
        }

        // Update action bar after update in case a state change has invalidated a UI control
        updateActionBarTitle();
    }

    /**
     * The title follows the current fragment: the remote and connection screens add the saved
     * device's name when there is one. Any fragment not matched here keeps the default title.
     */
    private void updateActionBarTitle() {
        String title = getString(R.string.action_bar_title_default);

        if (mCurrentFragment instanceof RemoteInputFragment) {
            DeviceInfo deviceInfo = RemotePreferences.getDeviceInfo(this);
            if (deviceInfo != null) {
                title = getString(R.string.action_bar_title_connected_to, deviceInfo.getName());
            }
        }

        if (mCurrentFragment instanceof DeviceListFragment) {
            title = getString(R.string.action_bar_title_select);
        }

        if (mCurrentFragment instanceof ConnectionFragment) {
            // CONNECTING and CONNECTED each get their own title. Any other status keeps the
            // default.
            if (getStatus() == ClientListenerService.Status.CONNECTING) {
                title = getString(R.string.action_bar_title_connecting);
            } else if (getStatus() == ClientListenerService.Status.CONNECTED) {
                DeviceInfo deviceInfo = RemotePreferences.getDeviceInfo(this);
                if (deviceInfo != null) {
                    title = getString(R.string.action_bar_title_connected_to, deviceInfo.getName());
                }
            }
        }

        if (mCurrentFragment instanceof AboutFragment) {
            title = getString(R.string.action_bar_title_about);
        }

        if (mCurrentFragment instanceof LicenseFragment) {
            title = getString(R.string.open_source_licenses);
        }

        updateActionBarTitle(title);
    }

    private void updateActionBarTitle(String newTitle) {
        // The title is set only when the text differs. mTitle is stored even when there is no
        // action bar, and restoreActionBar applies it later.
        if (!TextUtils.equals(newTitle, mTitle)) {
            mTitle = newTitle;
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(mTitle);
            }
        }
    }

    private void updateConnectionFragmentUI() {
        // Refreshed only while visible and only when the cached connection fragment is both
        // attached and current.
        if (mActivityIsVisible && isAttached(mConnectionFragment) &&
                mCurrentFragment instanceof ConnectionFragment) {
            mConnectionFragment.updateUIState(getStatus());
        }
    }

    private void selectNavigationDrawerFragmentItem(int id) {
        // Drawer selections made while hidden are dropped. onResume clears the last status so
        // updateState repeats them when the activity returns.
        if (mActivityIsVisible && isAttached(mNavigationDrawerFragment)) {
            mNavigationDrawerFragment.selectItem(id);
        }
    }

    private void updateNavigationDrawerFragmentUI(ClientListenerService.Status status) {
        // Status display on the drawer is skipped while the activity is hidden or the drawer has
        // no view.
        if (mActivityIsVisible && isAttached(mNavigationDrawerFragment)) {
            mNavigationDrawerFragment.updateUIState(status);
        }
    }

    private void updateRemoteInputFragmentControlMode(int controlMode) {
        // The mode is passed only when the remote fragment is visible, attached and current.
        // Values other than the three modes are ignored.
        if (mActivityIsVisible && isAttached(mRemoteInputFragment) &&
                mCurrentFragment instanceof RemoteInputFragment) {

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

    /**
     * Switch to and show the given fragment.
     */
    private void switchFragment(Fragment newFragment) {
        // While hidden, the switch is dropped and logged, and mCurrentFragment keeps its old
        // value.
        if (mActivityIsVisible) {
            // mCurrentFragment is set before the orientation check, because
            // updateRemoteInputFragmentOrientation tests it.
            mCurrentFragment = newFragment;
            if(mCurrentFragment instanceof RemoteInputFragment) {
                updateRemoteInputFragmentOrientation();
            } else {
                setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

            // commitAllowingStateLoss lets the switch happen after the state has been saved; such
            // a change may be lost if the activity is later restored.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, newFragment)
                    .commitAllowingStateLoss();

            updateActionBar();
        } else {
            Log.w(TAG, "Called switchFragment() when activity is not visible.");
        }
    }

    private void updateActionBar() {
        updateActionBarTitle();
        // invalidateOptionsMenu re-runs onPrepareOptionsMenu, so the keyboard and refresh items
        // follow the new fragment.
        invalidateOptionsMenu();
    }

    private void displayNotification() {
        if (mClientService != null) {
            // No-op without a bound service.
            mClientService.displayNotification();
        }
    }

    private void dismissNotification() {
        if (mClientService != null) {
            // No-op without a bound service.
            mClientService.dismissNotification();
        }
    }

    /**
     * startService keeps the service alive beyond the binding. A bind is requested only while the
     * screen is shown and not bound, which avoids a second binding. onPause unbinds but keeps the
     * service reference for the delayed INACTIVE, so a return to the screen binds again. A
     * reconnect while hidden only restarts the service, which keeps its notification.
     */
    private void startClientListenerService() {
        // Started as well as bound, so the service outlives the binding that onPause releases.
        mServiceIntent = new Intent(this, ClientListenerService.class);
        startService(mServiceIntent);
        if (mActivityIsVisible && !mBound) {
            bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void active() {
        // Clearing pending messages first means only the latest signal counts. For example,
        // pausing and resuming within 1000 ms removes the INACTIVE message before it fires and
        // sends ACTIVE instead.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(ACTIVE);
    }

    private void inactive() {
        mHandler.removeCallbacksAndMessages(null);
        // INACTIVE reaches the service after USER_INACTIVE_TIMEOUT_MS unless active() or another
        // inactive() call removes it first.
        mHandler.sendEmptyMessageDelayed(INACTIVE, USER_INACTIVE_TIMEOUT_MS);
    }

    /**
     * Manager for {@link android.app.Service}
     */
    class ServiceTvConnection implements android.content.ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropping the service makes getStatus report NO_CONNECTION. The fragment loses its
            // interface, and updateState handles this as a disconnect. onServiceDeath also calls
            // this directly with a null name.
            mClientService = null;
            if (mRemoteInputFragment != null) {
                mRemoteInputFragment.attachRemoteInterface(null);
            }
            updateState();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is the service's LocalBinder, which hands back the service object itself.
            ClientListenerService.LocalBinder binder = (ClientListenerService.LocalBinder) service;
            mClientService = binder.getService();
            // The listener is registered before updateState, so later status callbacks reach this
            // activity.
            mClientService.setRemoteListener(mClientListener);
            mBound = true;
            // Hand the service to the remote fragment if one exists.
            if (mRemoteInputFragment != null) {
                mRemoteInputFragment.attachRemoteInterface(mClientService);
            }
            updateState();
            // The activity is now in the foreground, so the notification shown on pause is
            // removed.
            dismissNotification();
        }
    }

    /**
     * Callback for Service <-> Activity interaction
     */
    class ClientListener extends ClientListenerService.Listener {
        /**
         * Reset at the start and stop of voice input, and set by the first sound level after that.
         */
        private boolean mHasSentSoundLevel = false;

        @Override
        public void onConnecting(final Device device) {
            // Connecting clears configured, so volume keys and interactive signals wait for
            // onConfigureSuccess.
            mConfigured = false;
            updateState();
        }

        @Override
        public void onConnected(final Device device) {
            updateState();
        }

        @Override
        public void onConnectFailed(final Device device) {
            // A failed connect forgets the device, so onDisconnected and the status handling stop
            // trying that device.
            RemotePreferences.saveDeviceInfo(CoreRemoteActivity.this, null);
            updateState();
        }

        @Override
        public void onDisconnected(final Device device) {
            // A reconnect is queued on the UI thread only while a device is still saved; user
            // disconnects clear it first.
            if (RemotePreferences.getDeviceInfo(CoreRemoteActivity.this) != null) {
                runOnUiThread(new Reconnect());
            }
            mConfigured = false;
            updateState();
        }

        @Override
        public void onConfigureSuccess(final Device device) {
            // Once configured, interaction is signalled right away if the screen is showing;
            // otherwise onResume signals it later.
            mConfigured = true;
            if (mActivityIsVisible) {
                active();
            }
        }

        @Override
        public void onConfigureFailure(final Device device, final int failureReason) {
        }

        @Override
        public void onAsset(final Device device, final String tag,
                final Map<String, String> metadata, final byte[] content) {
        }

        @Override
        public void onBundle(final Device device, final int type, final Bundle bundle) {
        }

        @Override
        public void onPairingRequired(final Device device) {
            // While hidden the pairing screen cannot be shown, so pairing is abandoned and the
            // saved device is forgotten.
            if (mActivityIsVisible) {
                createAndShowPairingFragment();
            } else {
                RemotePreferences.saveDeviceInfo(CoreRemoteActivity.this, null);
                if (mClientService != null) {
                    mClientService.cancelPairing();
                }
            }
        }

        @Override
        public void onShowIme(final Device device, final EditorInfo info, final boolean restarting,
                final ExtractedText extractedText) {
            // IME, voice and completion events reach the remote fragment only when it is attached
            // and is the current screen; otherwise they are dropped.
            if (isAttached(mRemoteInputFragment) && mCurrentFragment == mRemoteInputFragment) {
                mRemoteInputFragment.showIme(info, extractedText);
            }
        }

        @Override
        public void onHideIme(final Device device) {
            if (isAttached(mRemoteInputFragment) && mCurrentFragment == mRemoteInputFragment) {
                mRemoteInputFragment.hideIme();
            }
        }

        @Override
        public void onStartVoice(final Device device) {
            mHasSentSoundLevel = false;
            if (isAttached(mRemoteInputFragment) && mCurrentFragment == mRemoteInputFragment) {
                mRemoteInputFragment.startVoice(false);
            }
        }

        @Override
        public void onVoiceSoundLevel(final Device device, final int level) {
            if (isAttached(mRemoteInputFragment) && mCurrentFragment == mRemoteInputFragment) {
                mRemoteInputFragment.setSoundLevel(level);
            }
            if (!mHasSentSoundLevel) {
                mHasSentSoundLevel = true;
            }
        }

        @Override
        public void onStopVoice(final Device device) {
            mHasSentSoundLevel = false;
            if (isAttached(mRemoteInputFragment) && mCurrentFragment == mRemoteInputFragment) {
                mRemoteInputFragment.stopVoice();
            }
        }

        @Override
        public void onCompletionInfo(final Device device, final CompletionInfo[] completions) {
            if (isAttached(mRemoteInputFragment) && mCurrentFragment == mRemoteInputFragment) {
                mRemoteInputFragment.updateCompletionInfo(completions);
            }
        }

        @Override
        public void onException(Device device, Exception error) {
            // Only the exception message is logged; the connection state is not changed here.
            Log.e(TAG, String.format("Received exception; %s ", error.getMessage()));
        }

        @Override
        public void onServiceDeath() {
            // Service death goes through the same path as an unbind, so the status falls to
            // NO_CONNECTION.
            mServiceConnection.onServiceDisconnected(null);
        }

        @Override
        public void onDeveloperStatus(Device device, boolean enabled) {
            // Bug reports are only allowed on KitKat and newer
            mAllowBugReport = enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            // The drawer receives the combined flag: developer status from the device and a KitKat
            // or newer phone.
            mNavigationDrawerFragment.onDeveloperStatus(mAllowBugReport);
        }

        @Override
        public void onBugReportStatus(Device device, int status) {
            // The drawer is told when a bug report finishes, whether it failed or completed; other
            // status codes are ignored.
            if (status == PacketConstants.BUG_REPORT_STATUS_FAILED
                    || status == PacketConstants.BUG_REPORT_STATUS_COMPLETED) {
                mNavigationDrawerFragment.onBugReport();
            }
        }

        class Reconnect implements Runnable {
            @Override
            public void run() {
                // Runs reconnect on the UI thread when posted from onDisconnected.
                reconnect();
            }
        }
    }

    /**
     * Interest in incoming intents involving network change and Bluetooth changes
     */
    class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The default is no connection. A connectivity broadcast counts unless it reports no
            // connectivity, and a Bluetooth broadcast counts only when its state is STATE_ON; the
            // -1 default never matches.
            boolean hasConnection = false;
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                hasConnection = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                        false);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) &&
                    BluetoothAdapter.STATE_ON ==
                            intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                hasConnection = true;
            }

            // Reconnects when a link appears and the status is anything but CONNECTED. For
            // example, Wi-Fi returning during CONNECTING also restarts the service.
            if (hasConnection && getStatus() != ClientListenerService.Status.CONNECTED) {
                CoreRemoteActivity.this.reconnect();
            }
        }
    }

    /**
     * Manager for {@link Handler}
     */
    class TvHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Both codes reach the service only while it is bound and configured. Otherwise the
            // message is dropped.
            switch (msg.what) {
                case ACTIVE:
                    if (mClientService != null && mConfigured) {
                        mClientService.interactive(true);
                    } // else, we're shutting down
                    break;
                case INACTIVE:
                    if (mClientService != null && mConfigured) {
                        mClientService.interactive(false);
                    } // else, we're shutting down
                    break;
            }
        }
    }
}
