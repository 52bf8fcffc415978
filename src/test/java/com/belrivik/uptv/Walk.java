package com.belrivik.uptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.transition.Transition;
import android.view.View;

import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.activity.ProgrammeDetailActivity;
import com.belrivik.uptv.adapters.ProgrammePagerAdapter;
import com.belrivik.uptvlib.Wait;
import com.belrivik.uptvlib.bdd.locale.UpTvProviderUtils;
import com.belrivik.uptvlib.bdd.web.query.Calls;
import com.google.android.tv.remote.ClientListenerService;
import com.google.android.tv.remote.RemotePreferences;
import com.google.android.tv.support.remote.core.StandInTv;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Steps of the account, guide, detail, event and cast jobs: home kept under its controller (to pause and resume it as
 * the screens above it open and close), results handed back as the framework does.
 */
public final class Walk {
    private Walk() {
    }

    /** A new user registered from a fresh start, terms accepted: home, shown, with its controller. */
    public static ActivityController<HomeActivity> home() {
        Steps.registered();
        return Steps.built(HomeActivity.class);
    }

    /** The intent that {@code from} started for a result (kept, to hand the result back). */
    public static Intent started(Activity from) {
        return Wait.until(() -> shadowOf(from).peekNextStartedActivityForResult()).intent;
    }

    /** Hands {@code to}'s result back to {@code from}, as the framework does when {@code to} finishes. */
    public static void handBack(Activity from, Intent started, Activity to) {
        shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** New users who become the logged-in user's friends (each asks, the user accepts); the user's token is kept. */
    public static List<Calls.Account> befriend(String... firstnames) throws Exception {
        Calls calls = new Calls();
        String token = calls.web.getUserToken();
        String uid = UpTvProviderUtils.Factory.get(calls.context).getUser().getUid();
        List<Calls.Account> friends = new ArrayList<>();
        for (String firstname : firstnames) {
            Calls.Account friend = calls.register(firstname);
            calls.join(uid);
            calls.web.setUserToken(token);
            calls.join(friend.id);
            friends.add(friend);
        }
        return friends;
    }

    /** Waits for a result as Wait.until does, letting the main looper's clock run (for delayed posts, e.g. Picasso's). */
    public static <T> T until(Supplier<T> result) {
        return Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return result.get();
        });
    }

    /** Opens the programme guide from the drawer. */
    public static void guide(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_programme, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the guide's shown page, once it shows at least {@code count}. */
    public static List<View> rows(HomeActivity home, int count) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        return until(() -> {
            RecyclerView list = ((ProgrammePagerAdapter) pager.getAdapter()).getRegisteredFragment(pager.getCurrentItem())
                    .getView().findViewById(R.id.prg_list);
            List<View> rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
            return rows.size() >= count ? rows : null;
        });
    }

    /** Scrolls to a row of the guide's shown page and taps it: home goes to the background, the programme's screen opens. */
    public static ActivityController<ProgrammeDetailActivity> detail(ActivityController<HomeActivity> home, int row) {
        RecyclerView list = (RecyclerView) rows(home.get(), 1).get(0).getParent();
        list.scrollToPosition(row);
        until(() -> list.findViewHolderForAdapterPosition(row)).itemView.performClick();
        home.pause().stop();
        return Steps.built(ProgrammeDetailActivity.class);
    }

    /**
     * The end of the programme screen's shared-element enter transition, as the window tells its listeners
     * (Robolectric starts activities without running their scene transitions).
     */
    public static void enterTransitionEnds(Activity activity) {
        Transition enter = activity.getWindow().getSharedElementEnterTransition();
        List<Transition.TransitionListener> listeners = ReflectionHelpers.getField(enter, "mListeners");
        for (Transition.TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionEnd(enter);
        }
    }

    /**
     * The stand-in TV "Salon TV", paired and saved before, its remote service running (as the remote leaves it, the
     * service being retained), then picked in the remote's device list: home binds to the service, connected to it.
     */
    public static StandInTv connectTv(HomeActivity home) {
        StandInTv tv = StandInTv.get("Salon TV");
        tv.setPaired(true);
        RemotePreferences.saveDeviceInfo(home, tv.getInfo());
        Intent intent = new Intent(home, ClientListenerService.class);
        ClientListenerService service = Robolectric.buildService(ClientListenerService.class, intent).create().startCommand(0, 1).get();
        until(() -> service.getStatus() == ClientListenerService.Status.CONNECTED ? true : null);
        ShadowApplication android = shadowOf(RuntimeEnvironment.getApplication());
        android.setComponentNameAndServiceForBindService(new ComponentName(home, ClientListenerService.class), service.onBind(intent));
        android.setUnbindServiceCallsOnServiceDisconnected(false); // as on a device: only a dying service disconnects
        home.onDeviceSelected(tv.getInfo());
        until(() -> home.getStatus() == ClientListenerService.Status.CONNECTED ? true : null);
        return tv;
    }

    /** A picture of one colour written where a camera or the gallery puts it (a file or content Uri); its Uri. */
    public static Uri picture(Uri uri, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }
}
