package com.belrivik.uptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;

import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptvlib.Wait;
import com.belrivik.uptvlib.bdd.locale.UpTvProviderUtils;
import com.belrivik.uptvlib.bdd.web.query.Calls;
import com.belrivik.uptvlib.bdd.web.query.QueryPostFriendJoin;
import com.google.android.tv.remote.TosActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Steps of the guide, account and cast jobs: home kept under its controller (to pause and resume it), results handed back. */
public final class Walk {
    private Walk() {
    }

    /** A new user registered from a fresh start, terms accepted: home, shown, with its controller. */
    public static ActivityController<HomeActivity> home() {
        registered();
        return build(HomeActivity.class);
    }

    /** A new user registered from a fresh start, terms accepted: home is the next screen, not built yet. */
    public static void registered() {
        Steps.grantPermissions();
        TosActivity terms = Steps.register(Steps.start(), Steps.newEmail(), "s3cret");
        terms.findViewById(R.id.tos_accept).performClick();
    }

    /** The screen the app starts next (after the server's answers), built and shown, with its controller. */
    public static <T extends Activity> ActivityController<T> build(Class<T> type) {
        Intent intent = Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The intent that {@code from} started for a result, the screen built from it, its result handed back once it finishes. */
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
            assertTrue(calls.run(new QueryPostFriendJoin(calls, calls.context), new JSONObject().put("id", uid)).isSuccess());
            calls.web.setUserToken(token);
            assertTrue(calls.run(new QueryPostFriendJoin(calls, calls.context), new JSONObject().put("id", friend.id)).isSuccess());
            friends.add(friend);
        }
        return friends;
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
