/*
 * Runs the friend queries in order through Calls and reads each answer with the ContentFactory
 * mappers the screens use. One account finds the other by searching its name in lower case. The
 * found account then sees the request among its pending ones and, after calls.join, among its
 * friends. The first account then removes the link with the decline query, and a second decline of
 * the same pair is the failure case, which must fail and carry a message.
 */
package com.belrivik.uptvlib.bdd.web.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Friend;
import com.belrivik.uptvlib.bdd.web.content.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.UUID;

/** A searches B and asks (UsersActivity), B accepts (FriendFragment), A removes B, as the screens read the answers. */
@RunWith(RobolectricTestRunner.class)
public class FriendsQueriesTest {

    private final Calls calls = new Calls();
    private final Context context = calls.context;

    @Test
    public void searchAskAcceptAndRemoveAFriend() throws Exception {
        // The random six-character suffix makes the name unique, so the search can be asserted to
        // return exactly one user.
        String name = "Zoé" + UUID.randomUUID().toString().substring(0, 6);
        Calls.Account b = calls.register(name);
        Calls.Account a = calls.register("Léa");

        ArrayList<User> found = ContentFactory.mapJsonUsers(calls.run(new QuerySearchFriends(calls, context), name.toLowerCase()));
        assertEquals(1, found.size());
        assertEquals(b.id, found.get(0).getUid());
        calls.join(b.id);

        calls.as(b);
        ArrayList<Friend> requests = ContentFactory.mapJsonFriendsRequest(calls.run(new QueryGetFriendsRequest(calls, context)));
        assertEquals(1, requests.size());
        assertEquals(a.id, requests.get(0).getId());
        assertEquals("Léa Testeur", requests.get(0).getFullname());
        calls.join(a.id);
        ArrayList<Friend> friends = ContentFactory.mapJsonFriends(calls.run(new QueryGetFriends(calls, context)));
        assertEquals(1, friends.size());
        assertEquals(a.id, friends.get(0).getId());
        // Pending requests read again after the accept must be empty, so an accepted request no
        // longer counts as pending.
        assertTrue(ContentFactory.mapJsonFriendsRequest(calls.run(new QueryGetFriendsRequest(calls, context))).isEmpty());

        calls.as(a);
        assertTrue(calls.run(new QueryPostFriendDecline(calls, context), b.id).isSuccess());
        assertTrue(ContentFactory.mapJsonFriends(calls.run(new QueryGetFriends(calls, context))).isEmpty());

        // With no link left, the same decline must fail with a message rather than succeed a
        // second time.
        UptvBddInfo nothingLeft = calls.run(new QueryPostFriendDecline(calls, context), b.id);
        assertFalse(nothingLeft.isSuccess());
        assertFalse(nothingLeft.getMessage().isEmpty());
    }
}
