/*
 * Checks the start screen's fields and buttons, then a registration followed by a second login on
 * a new start. Both paths go through the terms screen to home. Home's drawer header must show the
 * user's name and the default avatar. On the second pass the terms, already accepted, finish at
 * once.
 */
package com.belrivik.uptv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.SocialSteps;
import com.belrivik.uptv.Steps;
import com.google.android.tv.remote.TosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void theStartShowsTheLoginScreen() {
        LoginActivity login = Steps.start();
        assertTrue(login.findViewById(R.id.loginEmail).isShown());
        assertTrue(login.findViewById(R.id.loginPassword).isShown());
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        assertTrue(login.findViewById(R.id.btnRegister).isShown());
    }

    @Test
    public void registerThenLogInAgainOnASecondStartLeadThroughTheTermsToHome() {
        Steps.grantPermissions();
        String email = Steps.newEmail();
        // Registration stops on the terms screen, still open, which must be accepted by a tap.
        TosActivity terms = Steps.register(Steps.start(), email, "s3cret");
        assertTrue(terms.findViewById(R.id.tos_accept).isShown());
        terms.findViewById(R.id.tos_accept).performClick();
        // Home must be the next screen after the tap on accept.
        assertDrawerShowsTheUser(Steps.next(HomeActivity.class));

        // Second start, the user still stored: logging in again stores them anew.
        terms = Steps.logIn(Steps.start(), email, "s3cret");
        // Same email as registered, so the terms accepted before are not asked again.
        assertTrue(terms.isFinishing()); // accepted once: straight on
        assertDrawerShowsTheUser(Steps.next(HomeActivity.class));
    }

    private static void assertDrawerShowsTheUser(HomeActivity home) {
        assertFalse(home.isFinishing());
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Léa Martin", SocialSteps.text(header, R.id.homeUsertitle));
        ImageView avatar = header.findViewById(R.id.homeUserAvatar);
        // The avatar is checked by the resource its drawable was created from, the white default
        // one.
        assertEquals(R.drawable.avatar_550x550px_white, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}
