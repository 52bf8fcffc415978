/*
 * Checks the conversation screen with several accounts: paging back through older messages and
 * polling for new ones. It also covers sending text, gallery and camera pictures, recorded audio
 * and video, adding a participant, and B's push notifications, read from the back end's sent list.
 * Threads and messages are seeded and read back through calls().run under the account set by as().
 * messages() switches that account itself, so callers set it again afterwards. The last test only
 * checks that a fragment torn down before it has a view does not throw.
 */
package com.belrivik.uptv.fragment;

import static com.belrivik.uptv.SocialSteps.*;
import static com.belrivik.uptvlib.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.VideoView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.Steps;
import com.belrivik.uptv.activity.FriendsActivity;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.activity.ShowPictureActivity;
import com.belrivik.uptv.activity.VideoRecordActivity;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Message;
import com.belrivik.uptvlib.bdd.web.query.Calls;
import com.belrivik.uptvlib.bdd.web.query.QueryGetConversationMessages;
import com.belrivik.uptvlib.bdd.web.query.QueryPostMessage;
import com.belrivik.uptvlib.bdd.web.query.QueryPostThread;

import cafe.adriel.androidaudiorecorder.AudioRecorderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked pictures are decoded for the thumbnail
public class MessageFragmentTest {

    /** Job 15: A reads older pages and polled messages, sends text and pictures, adds C; B sees them, pushed. */
    @Test
    public void textAndPicturesAreSentPagedPolledPushedAndParticipantsAdded() throws Exception {
        Account a = account("Léa"), b = account("Paul"), c = account("Marc");
        friends(a, b);
        friends(a, c);
        // A opens a thread with B, then B posts 21 messages, one more than the first page shows.
        String thread = thread(a, b);
        as(b);
        for (int i = 1; i <= 21; i++) post(thread, "message " + i);

        Steps.cameraApp();
        HomeActivity home = login(a, R.id.nav_message);
        MessageFragment conversation = open(home);
        View list = conversation.getView();
        until(() -> rows(list, R.id.listConversation, 20).size() == 20 ? true : null);
        // Loading the previous page adds the 21st row, the oldest, at the top.
        conversation.onLoadPrevious(); // pulled down
        until(() -> rows(list, R.id.listConversation, 21).size() == 21 ? true : null);
        assertEquals("message 1", text(rows(list, R.id.listConversation, 21).get(0), R.id.frag_msg_content));
        as(b);
        post(thread, "Tu es là ?");
        as(a);
        // Letting time pass runs the poll, which brings B's new message without a reload.
        pass(2000);
        row(list, R.id.listConversation, R.id.frag_msg_content, "Tu es là ?");

        EditText field = list.findViewById(R.id.frag_conv_message);
        // Sending shows a dialog, so an unchanged dialog count shows the empty send did nothing.
        int dialogs = ShadowDialog.getShownDialogs().size();
        field.onEditorAction(EditorInfo.IME_ACTION_SEND); // nothing typed: nothing sent
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        field.setText("Écris-moi à lea@example.org");
        list.findViewById(R.id.frag_conv_btn_send).performClick();
        // The send dialog closing means the post finished; the message itself only appears with
        // the next poll.
        until(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true); // sent: the next poll brings it
        pass(2000);
        row(list, R.id.listConversation, R.id.frag_msg_content, "Écris-moi à lea@example.org");

        list.findViewById(R.id.frag_conv_image).performClick();
        Intent gallery = new Intent();
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/seed/thumbnail.png"));
        gallery.setClipData(ClipData.newRawUri("", calls().file("a.png", png)));
        gallery.getClipData().addItem(new ClipData.Item(calls().file("b.png", png)));
        answer(home, started(home), Activity.RESULT_OK, gallery);
        // Two clip items give a count of 2 on the image button.
        assertEquals("2", text(list, R.id.frag_conv_nb_image));
        field.setText("Nos photos");
        list.findViewById(R.id.frag_conv_btn_send).performClick();
        list.findViewById(R.id.frag_conv_image).performClick(); // the camera this time
        ShadowActivity.IntentForResult chooser = started(home);
        // The camera intent is the chooser's first initial intent. The test writes the PNG to its
        // output Uri as a camera app would, so the result carries no data.
        Uri shot = ((Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = home.getContentResolver().openOutputStream(shot)) {
            out.write(png);
        }
        answer(home, chooser, Activity.RESULT_OK, null);
        // With no text, the camera photo is sent on its own as a message with empty content.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND); // the photo alone

        clickMenu(home, R.id.menu_action_add_friend);
        // From the conversation's menu the picker is expected under request code 0.
        FriendsActivity pick = opened(home, FriendsActivity.class, 0);
        row(pick.getWindow().getDecorView(), R.id.listFriends, R.id.frag_conv_fullname, c.fullname()).performClick();
        clickMenu(pick, R.id.menu_action_valider);
        answer(home, pick);
        until(() -> home.getString(R.string.frag_evt_send_invitation).equals(ShadowToast.getTextOfLatestToast()) ? true : null);

        // Worked count for this last page of 20, as the assertions expect it. B's 21 messages and
        // "Tu es là ?" make 22. The text, "Nos photos" as two picture messages, and the camera
        // photo bring the total to 26. So the page starts at the 7th message and the sent text
        // sits at index 16.
        List<Message> held = messages(c, thread); // C now takes part; the last page
        assertEquals("Écris-moi à lea@example.org", held.get(16).getContent());
        assertEquals("Nos photos", held.get(17).getContent());
        assertTrue(held.get(17).hasImage() && held.get(18).hasImage() && held.get(19).hasImage());
        assertEquals("", held.get(19).getContent());
        // B is expected to have three pushes from A's sends by now, the first naming this thread.
        JSONArray pushes = until(() -> pushes(b).length() == 3 ? pushes(b) : null);
        assertEquals(thread, pushes.getJSONObject(0).getJSONObject("data").getString("id"));

        // Its view made anew, the fragment kept (detached and attached): the old view's poll stops with it.
        Handler poll = conversation.mHandler;
        home.getSupportFragmentManager().beginTransaction().detach(conversation).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(conversation).commitNow();
        // The poll runnable is read from the private field refreshMessage; it must no longer be
        // queued on the old handler.
        assertFalse(poll.hasCallbacks(ReflectionHelpers.getField(conversation, "refreshMessage")));
        // The rebuilt view loads the first page once, so the page holds 20 rows, not 40.
        until(() -> conversation.page.size() == 20 ? true : null); // the first page, once
        // Made anew as the system makes it (default constructor, saved arguments): the same conversation.
        Fragment again = Fragment.instantiate(home, MessageFragment.class.getName(), conversation.getArguments());
        home.getSupportFragmentManager().beginTransaction().replace(R.id.content, again).commitNow();
        row(again.getView(), R.id.listConversation, R.id.frag_msg_content, "Nos photos");
        // Sent, then left before the answer: B is pushed all the same.
        Steps.answersHeldDuring(() -> {
            ((EditText) again.getView().findViewById(R.id.frag_conv_message)).setText("À plus");
            again.getView().findViewById(R.id.frag_conv_btn_send).performClick();
            // Leaving the screen while the answer is held must not drop the send.
            home.onBackPressed();
        });
        // The fourth push shows the message sent before leaving still reached B.
        until(() -> pushes(b).length() == 4 ? true : null);

        HomeActivity homeB = login(b, R.id.nav_message);
        View listB = open(homeB).getView();
        row(listB, R.id.listConversation, R.id.frag_msg_content, "Écris-moi à lea@example.org");
        row(listB, R.id.listConversation, R.id.frag_msg_content, "Nos photos").performClick();
        // Tapping a picture message opens ShowPictureActivity.
        ShowPictureActivity picture = Steps.next(ShowPictureActivity.class);
        assertTrue(picture.findViewById(R.id.activity_show_picture_image).isShown());
    }

    /** Job 15: A records an audio message and a video and sends them; B plays both. */
    @Test
    public void recordedAudioAndVideoAreSentAndPlayed() throws Exception {
        Account a = account("Léa"), b = account("Paul");
        friends(a, b);
        String thread = thread(a, b);

        HomeActivity home = login(a, R.id.nav_message);
        View list = open(home).getView();
        View send = list.findViewById(R.id.frag_conv_btn_send);
        // A long press on send with nothing typed opens the audio recorder.
        send.performLongClick();
        AudioRecorderActivity recorder = opened(home, AudioRecorderActivity.class, 0);
        String path = recorder.getIntent().getStringExtra("recorder.filePath");
        button(recorder.getWindow().getDecorView(), "Terminer").performClick();
        // The WAV is written to the recorder's path after the finish button and before the result
        // is answered.
        Files.write(Paths.get(path), wav(2)); // what the microphone gave
        answer(home, recorder);

        send.performClick(); // nothing typed: video mode
        send.performLongClick();
        VideoRecordActivity video = opened(home, VideoRecordActivity.class, 0);
        // The video screen starts its own activity, which is answered with a short file Uri.
        answer(video, started(video), Activity.RESULT_OK, new Intent().setData(calls().file("v.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'})));
        answer(home, video);
        // Reading the thread as B changes the current account, so A is set back right after.
        until(() -> messages(b, thread).size() == 2 ? true : null);
        as(a);

        HomeActivity homeB = login(b, R.id.nav_message);
        View listB = open(homeB).getView();
        List<View> rows = rows(listB, R.id.listConversation, 2);
        View audio = rows.get(0);
        // The row shows the two-second length only once the audio has been downloaded and read.
        until(() -> text(audio, R.id.frag_msg_waveTime).equals("2 sec") ? true : null); // downloaded, read
        String url = UptvWebBdd.getUrl() + "audio/" + messages(b, thread).get(0).getAudioPath();
        // This MediaInfo gives the URL a 2000 ms duration and a 500 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 500));
        long tapped = SystemClock.uptimeMillis();
        audio.findViewById(R.id.frag_msg_playAudio).performClick();
        // The click returns well inside the 500 ms preparation, so preparing does not block the
        // main thread.
        assertTrue(SystemClock.uptimeMillis() - tapped < 500); // the stream is prepared off the main thread
        pass(1600);
        assertEquals("1 sec", text(audio, R.id.frag_msg_waveTime));
        rows.get(1).findViewById(R.id.frag_msg_video).performClick();
        assertTrue(((VideoView) rows.get(1).findViewById(R.id.frag_msg_video_player)).isPlaying());
    }

    /** A conversation made and dropped before it had a view (its screen closed at once) goes quietly. */
    @Test
    public void aConversationDroppedBeforeItsViewGoesQuietly() {
        // The host is only created, never started, then destroyed with the fragment inside;
        // nothing may throw.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MessageFragment.newInstance(new com.belrivik.uptvlib.bdd.web.content.Thread())).commitNow();
        host.destroy();
    }

    /** 16-bit stereo PCM at 44.1 kHz, a tone of this many seconds, as a WAV file. */
    private static byte[] wav(int seconds) {
        // Two seconds give 88200 frames. At 4 bytes a frame (two 16-bit channels) the buffer is 44
        // header bytes plus 352800, 352844 bytes in all.
        int frames = 44100 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF and data sizes come from the same frame count, so the header and the samples
        // agree.
        b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            short v = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 44100));
            // The same sample is written for both channels.
            b.putShort(v).putShort(v);
        }
        return b.array();
    }

    /** The conversation of the first row of the mailbox. */
    private static MessageFragment open(HomeActivity home) {
        View mailbox = shown(home, MailBoxFragment.class).getView();
        // The first mailbox row is opened by tapping its content area.
        rows(mailbox, R.id.listMailBox, 1).get(0).findViewById(R.id.frag_mailbox_content).performClick();
        return shown(home, MessageFragment.class);
    }

    private static String thread(Account a, Account b) throws Exception {
        as(a);
        JSONObject body = new JSONObject().put("participants", new JSONArray().put(b.id)).put("threadName", "");
        // The created thread's "_id" is what posting and reading use afterwards.
        return calls().run(new QueryPostThread(calls(), calls().context), body).getJSONObject("thread").getString("_id");
    }

    private static void post(String thread, String text) {
        // Posts under whichever account as() set last, and requires a messageId in the answer.
        assertTrue(calls().run(new QueryPostMessage(calls(), calls().context), thread, text, "false", null).hasKey("messageId"));
    }

    static JSONArray pushes(Account to) {
        try {
            // Failures become AssertionError so the method can be called inside until lambdas
            // without checked exceptions.
            return new JSONObject(new String(Calls.fetch("http://tvserver.example:3001/fcm/sent?to=" + to.id), "UTF-8")).getJSONArray("pushes");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static List<Message> messages(Account who, String thread) {
        // Switching to who is a side effect that outlasts the call.
        as(who);
        UptvBddInfo info = calls().run(new QueryGetConversationMessages(calls(), calls().context), thread);
        List<Message> list = new ArrayList<>();
        try {
            JSONArray page = info.getJSONArray("messages");
            // Each JSON message is mapped to a Message in page order.
            for (int i = 0; i < page.length(); i++) list.add(ContentFactory.mapJsonMessage(page.getJSONObject(i)));
        } catch (Exception e) {
            // Wrapped for the same reason as in pushes.
            throw new AssertionError(e);
        }
        return list;
    }
}
