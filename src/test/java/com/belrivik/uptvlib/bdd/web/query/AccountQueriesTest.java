/*
 * Runs the library's account queries end to end through Calls, whose run blocks until the
 * listener's answer arrives. One test registers, logs in, fetches and renames a user, then sees a
 * wrong password and an unknown email refused. The other posts an avatar and a thumbnail, fetches
 * their bytes back from the built URLs, and is refused when posting on another user's account. The
 * token kept in the shared UptvWebBdd decides which user each query acts as.
 */
package com.belrivik.uptvlib.bdd.web.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;
import com.belrivik.uptvlib.util.DUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** Against the stand-in server on tvserver.example:3001, through the library's query classes. */
@RunWith(RobolectricTestRunner.class)
public class AccountQueriesTest {

    /**
     * Both fields come from the one Calls, so every query and token change here goes through the
     * same UptvWebBdd.
     */
    private final Calls calls = new Calls();
    private final Context context = calls.context;
    private final UptvWebBdd web = calls.web;

    @Test
    public void registerLogInFetchAndRenameAnAccount() throws Exception {
        // Eight random characters make a fresh email on every run, so registration never meets an
        // existing account.
        String email = "t" + UUID.randomUUID().toString().substring(0, 8) + "@example.org";

        UptvBddInfo registered = calls.run(new QueryRegisterUser(calls, context), "Martin", "Léa", email, "s3cret", "0612345678", "01/02/1990");
        assertTrue(registered.getMessage(), registered.isSuccess());
        String userId = registered.getValue("userId");
        // Registering stores the answered token in the web client.
        assertEquals(registered.getToken(), web.getUserToken());

        // Clearing the token makes the login below the only source of the new one.
        web.setUserToken("");
        UptvBddInfo login = calls.run(new QueryLoginUser(calls, context), email, "s3cret");
        assertTrue(login.getMessage(), login.isSuccess());
        assertEquals(userId, login.getValue("userId"));
        assertNotEquals("", web.getUserToken());

        // The answer wraps the user in a one-element array, with first and last names nested under
        // name.
        JSONObject user = calls.run(new QueryGetUser(calls, context), userId).getJSONArray("user").getJSONObject(0);
        assertEquals(userId, user.getString("_id"));
        assertEquals("Léa", user.getJSONObject("name").getString("firstname"));

        // The parameters are id, first name, last name, so Anne becomes the first name and Durand
        // the last.
        assertTrue(calls.run(new QueryUpdateUserInfos(calls, context), userId, "Anne", "Durand").isSuccess());
        JSONObject renamed = calls.run(new QueryGetUser(calls, context), userId).getJSONArray("user").getJSONObject(0);
        assertEquals("Anne", renamed.getJSONObject("name").getString("firstname"));
        assertEquals("Durand", renamed.getJSONObject("name").getString("lastname"));

        // A wrong password and an unknown email both fail with a non-empty message.
        UptvBddInfo wrongPassword = calls.run(new QueryLoginUser(calls, context), email, "wrong");
        assertFalse(wrongPassword.isSuccess());
        assertFalse(wrongPassword.getMessage().isEmpty());
        UptvBddInfo unknown = calls.run(new QueryLoginUser(calls, context), "nobody-" + email, "s3cret");
        assertFalse(unknown.isSuccess());
        assertFalse(unknown.getMessage().isEmpty());
    }

    @Test
    public void avatarPictureAndThumbnailAreServedUnderPicsAvatar() throws Exception {
        Calls.Account other = calls.register("Paul");
        // Registered last, this account's token is the current one, so the posts below act as this
        // user.
        Calls.Account me = calls.register("Léa");
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3}, thumbnail = {(byte) 0x89, 'P', 'N', 'G', 4};

        // As MonCompteActivity saves: picture, thumbnail, then the user fetched again for its picturePath.
        assertTrue(calls.run(new QueryPostAvatar(calls, context), me.id,
                DUtils.convertUriToDataString(context, calls.file("avatar.png", picture))).isSuccess());
        UptvBddInfo thumb = calls.run(new QueryPostAvatarThumbnail(calls, context), me.id,
                DUtils.convertUriToDataString(context, calls.file("thumb.png", thumbnail)));
        assertTrue(thumb.getMessage(), thumb.isSuccess());
        // The user is fetched again to read the picturePath that the avatar post set.
        String picturePath = calls.run(new QueryGetUser(calls, context), me.id).getJSONArray("user").getJSONObject(0).getString("picturePath");

        // The served bytes sit at the avatar base URL followed by the stored path.
        assertArrayEquals(picture, Calls.fetch(UptvWebBdd.getUrlAvatar() + picturePath));
        assertArrayEquals(thumbnail, Calls.fetch(UptvWebBdd.getUrlAvatar() + thumb.getValue("thumbnailPath")));

        // The token is still this user's, so posting for the other account's id is refused.
        UptvBddInfo othersAvatar = calls.run(new QueryPostAvatar(calls, context), other.id,
                DUtils.convertUriToDataString(context, calls.file("avatar.png", picture)));
        assertFalse(othersAvatar.isSuccess());
        assertFalse(othersAvatar.getMessage().isEmpty());
    }
}
