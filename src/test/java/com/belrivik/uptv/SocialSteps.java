package com.belrivik.uptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptvlib.Wait;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.query.Calls;
import com.belrivik.uptvlib.bdd.web.query.QueryRegisterUser;
import com.google.android.tv.remote.Platform;
import com.google.android.tv.remote.TosActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The social jobs walked by two or more people on one phone: accounts made on the stand-in server with known
 * e-mails, each logged in from a fresh start when their turn comes; screens opened for a result and answered as
 * the framework does.
 */
public final class SocialSteps {
    private SocialSteps() {
    }

    /** A registered account. */
    public static final class Account {
        public final String email, id, token, firstname;

        Account(String email, String id, String token, String firstname) {
            this.email = email;
            this.id = id;
            this.token = token;
            this.firstname = firstname;
        }

        public String fullname() {
            return firstname + " Martin";
        }
    }

    private static Calls calls;

    /** The library's side, on the application of the running test. */
    public static Calls calls() {
        if (calls == null || calls.context != RuntimeEnvironment.getApplication()) calls = new Calls();
        return calls;
    }

    /** A new account; its first name gets a tag of its own, so that it is told apart from earlier runs' accounts. */
    public static Account account(String name) {
        String email = Steps.newEmail(), firstname = name + "-" + email.substring(1, 5);
        UptvBddInfo info = calls().run(new QueryRegisterUser(calls(), calls().context), "Martin", firstname, email, "s3cret", "0612345678", "01/02/1990");
        assertTrue(info.getMessage(), info.isSuccess());
        return new Account(email, info.getValue("userId"), info.getToken(), firstname);
    }

    /** The library's calls are made as this account from now on. */
    public static void as(Account account) {
        calls().web.setUserToken(account.token);
    }

    /** b asks a, a accepts. */
    public static void friends(Account a, Account b) throws Exception {
        as(b);
        calls().join(a.id);
        as(a);
        calls().join(b.id);
    }

    /** The account logs in from a fresh start of the app: its home screen, with the drawer entry opened. */
    public static HomeActivity login(Account account, int drawerEntry) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // the last user's screens
        Steps.grantPermissions();
        TosActivity terms = Steps.logIn(Steps.start(), account.email, "s3cret");
        if (!terms.isFinishing()) {
            terms.findViewById(R.id.tos_accept).performClick();
        }
        HomeActivity home = Steps.next(HomeActivity.class);
        Wait.until(home::getListProgrammes);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerEntry, 0);
        idle();
        return home;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (the conversations' 2 s polling, animations), waiting for the tasks it starts. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(HomeActivity home, Class<T> type) {
        return (T) Wait.until(() -> {
            Fragment f = Platform.shown(home);
            return type.isInstance(f) ? f : null;
        });
    }

    /** The rows of a list once it has laid out at least count of them. */
    public static List<View> rows(View root, int list, int count) {
        RecyclerView view = root.findViewById(list);
        return Wait.until(() -> {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 20000);
            if (view.getChildCount() < count) return null;
            List<View> rows = new ArrayList<>();
            for (int i = 0; i < view.getChildCount(); i++) rows.add(view.getChildAt(i));
            return rows;
        });
    }

    /** The first row whose view text shows this. */
    public static View row(View root, int list, int textView, String text) {
        return Wait.until(() -> {
            for (View row : rows(root, list, 0)) {
                if (text(row, textView).equals(text)) return row;
            }
            return null;
        });
    }

    /** What an activity (or one of its fragments) has started for a result. */
    public static ShadowActivity.IntentForResult started(Activity from) {
        ShadowActivity.IntentForResult started = Wait.until(shadowOf(from)::getNextStartedActivityForResult);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started;
    }

    /** The screen an activity has started for a result, built; the request code checked unless 0. */
    public static <T extends Activity> T opened(Activity from, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult started = started(from);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        if (requestCode != 0) assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** A result handed back as the framework does. */
    public static void answer(Activity from, ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(from).receiveResult(started.intent, resultCode, data);
        idle();
    }

    /** The opened screen has finished: its result goes back to the activity that started it. */
    public static void answer(Activity from, Activity opened) {
        assertTrue(opened.isFinishing());
        shadowOf(from).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        idle();
    }

    /** The options menu the activity and its fragments make. */
    public static Menu menu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    public static void clickMenu(Activity activity, int item) {
        assertTrue(shadowOf(activity).clickMenuItem(item));
        idle();
    }

    /** The button of the view or its children that shows this label, or null. */
    public static View button(View root, String label) {
        if (root instanceof Button && ((Button) root).getText().toString().equals(label)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
