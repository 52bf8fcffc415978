/*
 * Edits the user's names and avatar on the account screen twice, first from a camera shot, then
 * from a gallery pick. Each picture is followed through cropping to the server, the stored user
 * and home's drawer. Native graphics mode is used because the test draws real colours into bitmaps
 * and reads their pixels back. saved drives the crop and the save, then checks the server's round
 * picture and thumbnail. assertAvatar waits on pictures loaded in the background, and near
 * compares colours within a tolerance, as JPEG and scaling shift them.
 */
package com.belrivik.uptv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.SocialSteps;
import com.belrivik.uptv.Steps;
import com.belrivik.uptv.Walk;
import com.belrivik.uptvlib.Wait;
import com.belrivik.uptvlib.bdd.locale.UpTvProviderUtils;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;
import com.belrivik.uptvlib.bdd.web.content.User;
import com.belrivik.uptvlib.bdd.web.query.Calls;
import com.belrivik.uptvlib.bdd.web.query.QueryGetUser;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonCompteActivityTest {

    @Test
    public void namesAndAvatarsFromTheCameraThenTheGalleryReachTheServerTheUserAndTheDrawer() throws Exception {
        Steps.cameraApp();
        ActivityController<HomeActivity> home = Walk.home();
        View header = ((NavigationView) home.get().findViewById(R.id.nav_view)).getHeaderView(0);

        header.findViewById(R.id.homeUserAvatar).performClick();
        // Only paused: the account screen is built over it, and resuming home later refreshes its
        // drawer.
        home.pause();
        MonCompteActivity account = Steps.built(MonCompteActivity.class).get();
        assertEquals("Léa", Steps.text(account, R.id.mon_compte_profile_firstname));
        Steps.type(account, R.id.mon_compte_profile_firstname, "Anne");
        Steps.type(account, R.id.mon_compte_profile_name, "Durand");

        // The camera: it writes its photo where the chooser's camera entry asks, and gives no data back.
        Intent chooser = pickAvatar(account);
        // The camera's capture intent is the chooser's first initial intent; its EXTRA_OUTPUT Uri
        // is where the photo must be written.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // A 400 by 300 photo, wider than high; the crop later makes it square.
        Walk.picture((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 400, 300, Color.RED);
        // No data comes back, so the account screen must find the photo at the Uri it gave the
        // camera.
        shadowOf(account).receiveResult(chooser, Activity.RESULT_OK, null);
        User user = saved(account, Color.RED);
        assertEquals("Anne", user.getFirstname());
        assertEquals("Durand", user.getName());

        // Resuming home is what shows the new name and avatar in the drawer.
        home.resume();
        assertEquals("Anne Durand", SocialSteps.text(header, R.id.homeUsertitle));
        assertAvatar(header.findViewById(R.id.homeUserAvatar), Color.RED);

        // The gallery: a picked picture comes back as data.
        header.findViewById(R.id.homeUserAvatar).performClick();
        home.pause();
        account = Steps.built(MonCompteActivity.class).get();
        // The screen opened anew starts from the saved red avatar.
        assertAvatar(account.findViewById(R.id.profil_avatar), Color.RED);
        // A 300 by 500 file in the app's cache serves as the gallery's picture, higher than wide.
        Uri picked = Walk.picture(Uri.fromFile(new File(account.getCacheDir(), "gallery.jpg")), 300, 500, Color.BLUE);
        shadowOf(account).receiveResult(pickAvatar(account), Activity.RESULT_OK, new Intent().setData(picked));
        // The blue picture is saved under a new server path, not the red one's.
        assertNotEquals(user.getPicture_path(), saved(account, Color.BLUE).getPicture_path());
        home.resume();
        assertAvatar(header.findViewById(R.id.homeUserAvatar), Color.BLUE);
    }

    private static Intent pickAvatar(MonCompteActivity account) {
        account.findViewById(R.id.profil_avatar).performClick();
        Intent chooser = Walk.started(account);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    /** Crops the picked picture, shows it, saves: the server holds a round picture and a thumbnail of that colour, as the local user does. */
    private static User saved(MonCompteActivity account, int color) throws Exception {
        // The account screen starts the cropper with the picked picture, for a result.
        Intent crop = Walk.started(account);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The crop button is found by its text.
        SocialSteps.button(cropper.getWindow().getDecorView(), "Recadrer").performClick();
        Walk.handBack(account, crop, cropper);
        assertAvatar(account.findViewById(R.id.profil_avatar), color);

        account.findViewById(R.id.profil_valider).performClick();
        // The screen finishes after saving, and the server and the local user are read only then.
        Wait.until(() -> account.isFinishing() ? true : null);
        User user = UpTvProviderUtils.Factory.get(account).getUser();
        Calls calls = new Calls();
        JSONObject stored = calls.run(new QueryGetUser(calls, account), user.getUid()).getJSONArray("user").getJSONObject(0);
        assertEquals(user.getFirstname(), stored.getJSONObject("name").getString("firstname"));
        assertEquals(user.getPicture_path(), stored.getString("picturePath"));
        Bitmap picture = fetch(UptvWebBdd.getUrlAvatar() + stored.getString("picturePath"));
        // Square, with a transparent corner: the crop is round, so the pixels outside the circle
        // stay empty.
        assertEquals(picture.getWidth(), picture.getHeight());
        assertEquals(Color.TRANSPARENT, picture.getPixel(0, 0));
        assertColor(color, centre(picture));
        Bitmap thumbnail = fetch(UptvWebBdd.getUrlAvatar() + stored.getString("thumbnailPath"));
        // The thumbnail is 34 pixels high; row 17 is its middle, where the colour is checked.
        assertEquals(34, thumbnail.getHeight());
        assertColor(color, thumbnail.getPixel(thumbnail.getWidth() / 2, 17));
        return user;
    }

    private static Bitmap fetch(String url) throws Exception {
        // decodeByteArray returns null if the bytes are not an image, which fails the next size
        // check.
        byte[] bytes = Calls.fetch(url);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Waits until the view shows a picture of that colour (Glide loads the drawer's in the background). */
    private static void assertAvatar(ImageView avatar, int color) {
        // Keeps waiting while a placeholder or any drawable other than a bitmap of that colour is
        // shown.
        Wait.until(() -> avatar.getDrawable() instanceof BitmapDrawable
                && near(color, centre(((BitmapDrawable) avatar.getDrawable()).getBitmap())) ? true : null);
    }

    private static int centre(Bitmap bitmap) {
        // Integer halves: for 400 by 300 the pixel read is (200, 150).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), near(expected, actual));
    }

    private static boolean near(int expected, int actual) {
        // Each of red, green and blue may differ by at most 23, and alpha is not compared; for red
        // 0xFF0000, 0xEC1410 passes (255 - 236 = 19) but 0xE00000 fails (31).
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }
}
