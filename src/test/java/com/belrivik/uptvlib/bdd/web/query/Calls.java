package com.belrivik.uptvlib.bdd.web.query;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.belrivik.uptvlib.Wait;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The tests' side of the stand-in server: runs the library's queries as the app's screens do (the listener keeps
 * the answer its callback gets), makes fresh accounts and switches between their tokens.
 */
public final class Calls implements onRegister, onLogin, onUpdateUserInfos, onAvatar, onProgramme, onFriends,
        onFriendsRequest, onConversation, onMessage, onJoinThread, onEvent, onEvents, onComment, onCastImage {

    /** A registered user: its id and its token. */
    public static final class Account {
        public final String id, token;

        Account(String id, String token) {
            this.id = id;
            this.token = token;
        }
    }

    public final Context context = RuntimeEnvironment.getApplication();
    public final UptvWebBdd web = new UptvWebBdd(context);
    private final AtomicReference<UptvBddInfo[]> answer = new AtomicReference<>();

    /** Runs the query and gives the answer its listener got (never null: a query that threw fails the test). */
    public UptvBddInfo run(QueryUptv query, Object... params) {
        answer.set(null);
        query.execute(params);
        UptvBddInfo info = Wait.until(answer::get)[0];
        assertNotNull("The query threw", info);
        return info;
    }

    /** A fresh account, registered as RegisterActivity does: its token is the one sent from now on. */
    public Account register(String firstname) {
        String email = "t" + UUID.randomUUID().toString().substring(0, 8) + "@example.org";
        UptvBddInfo info = run(new QueryRegisterUser(this, context), "Testeur", firstname, email, "s3cret", "0612345678", "01/02/1990");
        assertTrue(info.getMessage(), info.isSuccess());
        return new Account(info.getValue("userId"), info.getToken());
    }

    public void as(Account account) {
        web.setUserToken(account.token);
    }

    /** Asks the other user to be friends, or accepts their request, as the screens send it: {"id": the other user's id}. */
    public void join(String otherId) throws JSONException {
        assertTrue(run(new QueryPostFriendJoin(this, context), new JSONObject().put("id", otherId)).isSuccess());
    }

    /** A file of the app's cache, as the pickers give it. */
    public Uri file(String name, byte[] bytes) throws IOException {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }

    public static ArrayList<Uri> list(Uri... uris) {
        ArrayList<Uri> list = new ArrayList<>();
        for (Uri uri : uris) list.add(uri);
        return list;
    }

    /** The bytes served at a URL the app builds (plain HTTP, for files only). */
    public static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private void got(UptvBddInfo info) {
        answer.set(new UptvBddInfo[]{info});
    }

    public void onRegisterFinish(UptvBddInfo info) { got(info); }
    public void onLoginFinish(UptvBddInfo info) { got(info); }
    public void onGetUserFinish(UptvBddInfo info) { got(info); }
    public void onUpdateUserInfosFinish(UptvBddInfo info) { got(info); }
    public void onPostAvatarFinish(UptvBddInfo info) { got(info); }
    public void onPostAvatarThumbnailFinish(UptvBddInfo info) { got(info); }
    public void onGetDetailsProgramme(UptvBddInfo info) { got(info); }
    public void onGetAllProgramme(UptvBddInfo info) { got(info); }
    public void onJoinFriend(UptvBddInfo info) { got(info); }
    public void onLeaveFriend(UptvBddInfo info) { got(info); }
    public void onDeclineFriend(UptvBddInfo info) { got(info); }
    public void onGetSearchFriends(UptvBddInfo info) { got(info); }
    public void onGetMyFriends(UptvBddInfo info) { got(info); }
    public void onGetFriendsRequest(UptvBddInfo info) { got(info); }
    public void onNewConversation(UptvBddInfo info) { got(info); }
    public void onGetAllConversation(UptvBddInfo info) { got(info); }
    public void onDeleteConversation(UptvBddInfo info) { got(info); }
    public void onPostMessage(UptvBddInfo info) { got(info); }
    public void onGetNewMessages(UptvBddInfo info) { got(info); }
    public void onGetMessagesConversation(UptvBddInfo info) { got(info); }
    public void onJoinThread(UptvBddInfo info) { got(info); }
    public void onPostEvent(UptvBddInfo info) { got(info); }
    public void onAddEventGuests(UptvBddInfo info) { got(info); }
    public void onJoinEvent(UptvBddInfo info) { got(info); }
    public void onLeaveEvent(UptvBddInfo info) { got(info); }
    public void onDeclineEvent(UptvBddInfo info) { got(info); }
    public void onGetAllEvents(UptvBddInfo info) { got(info); }
    public void onGetNewComments(UptvBddInfo info) { got(info); }
    public void onPostComment(UptvBddInfo info) { got(info); }
    public void onGetEventComments(UptvBddInfo info) { got(info); }
    public void onImageInCloud(UptvBddInfo info) { got(info); }
}
