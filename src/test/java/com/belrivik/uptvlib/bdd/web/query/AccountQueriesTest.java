package com.belrivik.uptvlib.bdd.web.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrivik.uptvlib.Wait;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Against the stand-in server on tvserver.example:3001, through the library's query classes. */
@RunWith(RobolectricTestRunner.class)
public class AccountQueriesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final UptvWebBdd web = new UptvWebBdd(context);
    private final AtomicReference<UptvBddInfo> result = new AtomicReference<>();

    /** Keeps whatever answer comes, as the screens' listeners get it. */
    private final Listener l = new Listener();

    private class Listener implements onRegister, onLogin, onUpdateUserInfos {
        public void onRegisterFinish(UptvBddInfo info) { result.set(info); }
        public void onLoginFinish(UptvBddInfo info) { result.set(info); }
        public void onGetUserFinish(UptvBddInfo info) { result.set(info); }
        public void onUpdateUserInfosFinish(UptvBddInfo info) { result.set(info); }
    }

    private UptvBddInfo run(QueryUptv query, Object... params) {
        result.set(null);
        query.execute(params);
        return Wait.until(result::get);
    }

    @Test
    public void registerLogInFetchAndRenameAnAccount() throws Exception {
        String email = "t" + UUID.randomUUID().toString().substring(0, 8) + "@example.org";

        UptvBddInfo registered = run(new QueryRegisterUser(l, context), "Martin", "Léa", email, "s3cret", "0612345678", "01/02/1990");
        assertTrue(registered.getMessage(), registered.isSuccess());
        String userId = registered.getValue("userId");
        assertEquals(registered.getToken(), web.getUserToken());

        web.setUserToken("");
        UptvBddInfo login = run(new QueryLoginUser(l, context), email, "s3cret");
        assertTrue(login.getMessage(), login.isSuccess());
        assertEquals(userId, login.getValue("userId"));
        assertNotEquals("", web.getUserToken());

        JSONObject user = run(new QueryGetUser(l, context), userId).getJSONArray("user").getJSONObject(0);
        assertEquals(userId, user.getString("_id"));
        assertEquals("Léa", user.getJSONObject("name").getString("firstname"));

        assertTrue(run(new QueryUpdateUserInfos(l, context), userId, "Anne", "Durand").isSuccess());
        JSONObject renamed = run(new QueryGetUser(l, context), userId).getJSONArray("user").getJSONObject(0);
        assertEquals("Anne", renamed.getJSONObject("name").getString("firstname"));
        assertEquals("Durand", renamed.getJSONObject("name").getString("lastname"));

        UptvBddInfo wrongPassword = run(new QueryLoginUser(l, context), email, "wrong");
        assertFalse(wrongPassword.isSuccess());
        assertFalse(wrongPassword.getMessage().isEmpty());
        UptvBddInfo unknown = run(new QueryLoginUser(l, context), "nobody-" + email, "s3cret");
        assertFalse(unknown.isSuccess());
        assertFalse(unknown.getMessage().isEmpty());
    }
}
