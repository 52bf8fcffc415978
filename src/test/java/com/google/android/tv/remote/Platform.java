package com.google.android.tv.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.Steps;
import com.belrivik.uptv.Walk;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.fragment.RemoteInputFragment;

import com.google.android.gms.wearable.StandInWatch;
import com.google.android.tv.support.remote.core.Device;
import com.google.android.tv.support.remote.core.StandInTv;
import com.google.android.tv.support.remote.discovery.DeviceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays Android's part for the app's services, which Robolectric only records: a started service
 * is created and gets onStartCommand; a bind is answered, as through the system, once the service
 * has been created and started and the threads have handled what that set off; the last unbind
 * calls onUnbind; a service that is neither started nor bound is destroyed. The network state is
 * the sticky broadcast a phone has. Time passes as on a phone, so the stand-in TV's answers come a
 * network round trip later.
 */
public final class Platform {

    private static final class Record {
        ServiceController<? extends Service> controller;
        Intent intent;
        boolean started;
        IBinder binder;
        final Set<ServiceConnection> connections = Collections.newSetFromMap(new IdentityHashMap<>());
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowApplication mShadowApp = shadowOf(mApp);
    private final Map<String, Record> mServices = new LinkedHashMap<>();
    private int mStartId;
    private ActivityController<? extends Activity> mScreen;

    public Platform() {
        StandInTv.reset();
        StandInWatch.reset();
        mShadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
        mShadowApp.declareComponentUnbindable(new ComponentName(mApp, ClientListenerService.class));
        // As on a phone, the network state is a sticky broadcast that a receiver gets when it registers.
        mApp.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // The user's steps on the remote's screens.

    /** A new user at home, which opens on the TV list by itself. */
    public HomeActivity home() {
        mScreen = Walk.home();
        settle();
        return (HomeActivity) mScreen.get();
    }

    /** The stand-alone remote, terms accepted before. */
    public CoreRemoteActivity core() {
        RemotePreferences.setTOSAcked(mApp);
        Steps.grantPermissions();
        mScreen = Steps.launched(CoreRemoteActivity.class);
        settle();
        return (CoreRemoteActivity) mScreen.get();
    }

    /** The user leaves the app: its screen goes to the background. */
    public void leave() {
        mScreen.pause().stop();
        settle();
    }

    /** The user comes back to the app: its screen is in front again. */
    public void back() {
        mScreen.restart().resume();
        settle();
    }

    /** Wi-Fi connects or disconnects, as the phone broadcasts it. */
    public void wifi(boolean connected) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        mApp.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        settle();
    }

    /** A new user at home with the remote on that TV, paired before. */
    public HomeActivity remote(String tv) {
        StandInTv.get(tv).setPaired(true);
        HomeActivity home = home();
        pick(home, tv);
        settle();
        assertTrue(shown(home) instanceof RemoteInputFragment);
        return home;
    }

    public static Fragment shown(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The TV list's rows. */
    public static List<String> tvs(Activity screen) {
        ListView list = screen.findViewById(R.id.hubs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((DeviceInfo) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    /** Picks a TV of the list and waits less than the TV takes to answer. */
    public void pick(Activity screen, String tv) {
        ListView list = screen.findViewById(R.id.hubs);
        assertTrue(list.isShown());
        int position = tvs(screen).indexOf(tv);
        list.performItemClick(list.getChildAt(position), position, position);
        advance(Device.NETWORK_DELAY_MS / 2);
    }

    public void pin(Activity screen, String pin) {
        Steps.type(screen, R.id.pairing_pin, pin);
        screen.findViewById(R.id.pairing_ok).performClick();
        settle();
    }

    /** Picks a toolbar item, which must be shown. */
    public void menu(Activity screen, int item) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(item).isVisible());
        menu.performIdentifierAction(item, 0);
        settle();
    }

    /** A finger down and up on the view's centre. */
    public static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    public static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The running instance of that service, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        Record record = mServices.get(type.getName());
        return record == null ? null : (T) record.controller.get();
    }

    /** Lets a second of the phone's time pass. */
    public void settle() {
        advance(1000);
    }

    public void advance(long millis) {
        for (long t = 0; t <= millis; t += 20) {
            do {
                idleThreads();
            } while (deliver());
            if (t < millis) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        }
    }

    private static void idleThreads() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does what the system owes the app now; true if it did anything. */
    private boolean deliver() {
        boolean busy = false;
        for (Record record : new ArrayList<>(mServices.values())) {
            busy |= bind(record);
        }
        for (Intent intent; (intent = mShadowApp.getNextStartedService()) != null; busy = true) {
            Record record = record(intent);
            record.started = true;
            record.controller.withIntent(intent).startCommand(0, ++mStartId);
        }
        for (Intent intent; (intent = mShadowApp.getNextStoppedService()) != null; busy = true) {
            Record record = mServices.get(intent.getComponent().getClassName());
            if (record != null) {
                record.started = false;
            }
        }
        if (!mShadowApp.getBoundServiceConnections().isEmpty()) {
            record(new Intent(mApp, ClientListenerService.class));
        }
        for (Record record : new ArrayList<>(mServices.values())) {
            busy |= stopOrUnbind(record);
        }
        return busy;
    }

    private Record record(Intent intent) {
        String name = intent.getComponent().getClassName();
        Record record = mServices.get(name);
        if (record == null) {
            record = new Record();
            record.intent = intent;
            record.controller = Robolectric.buildService(classOf(name), intent).create();
            mServices.put(name, record);
            updateRunning();
        }
        return record;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> classOf(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the binds made since the service was created, as onServiceConnected. */
    private boolean bind(Record record) {
        if (!record.controller.get().getClass().equals(ClientListenerService.class)) {
            return false;
        }
        boolean busy = false;
        for (ServiceConnection connection : new ArrayList<>(mShadowApp.getBoundServiceConnections())) {
            if (record.connections.add(connection)) {
                if (record.binder == null) {
                    record.binder = record.controller.get().onBind(record.intent);
                } else if (record.connections.size() == 1) {
                    record.controller.get().onRebind(record.intent);
                }
                connection.onServiceConnected(new ComponentName(mApp, ClientListenerService.class), record.binder);
                busy = true;
            }
        }
        return busy;
    }

    private boolean stopOrUnbind(Record record) {
        Service service = record.controller.get();
        boolean busy = false;
        if (shadowOf(service).isStoppedBySelf()) {
            ReflectionHelpers.setField(shadowOf(service), "selfStopped", false);
            record.started = false;
            busy = true;
        }
        List<ServiceConnection> bound = mShadowApp.getBoundServiceConnections();
        if (record.connections.removeIf(connection -> !bound.contains(connection))) {
            busy = true;
            if (record.connections.isEmpty()) {
                service.onUnbind(record.intent);
            }
        }
        boolean bindable = service instanceof ClientListenerService && !bound.isEmpty();
        if (!record.started && !bindable) {
            record.controller.destroy();
            mServices.values().remove(record);
            updateRunning();
            busy = true;
        }
        return busy;
    }

    /** What ActivityManager.getRunningServices reports. */
    private void updateRunning() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : mServices.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(mApp.getPackageName(), name);
            running.add(info);
        }
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }
}
