/*
 * Shows one conversation thread and lets the local user post text, picked or photographed images,
 * recorded audio and recorded video to it, and invite friends into it. onCreate reads the thread
 * from the arguments, and onCreateView wires the input field and buttons, then asks for the first
 * page of messages. Each action either starts a query directly or launches an activity whose
 * answer comes back to onActivityResult by request code, which then starts the matching query.
 * Queries answer through the onMessage and onJoinThread callbacks, and the paging keys, message
 * page and inhibRefresh flag are shared with the parent class.
 */
package com.belrivik.uptv.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudiorecorder.AndroidAudioRecorder;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.belrivik.uptv.R;
import com.belrivik.uptv.activity.FriendsActivity;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.activity.ShowPictureActivity;
import com.belrivik.uptv.activity.VideoRecordActivity;
import com.belrivik.uptv.messaging.FCM_Notifier;
import com.belrivik.uptvlib.activity.AbstractUpTvActivity;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Friend;
import com.belrivik.uptvlib.bdd.web.content.Message;
import com.belrivik.uptvlib.bdd.web.content.Thread;
import com.belrivik.uptvlib.bdd.web.content.User;
import com.belrivik.uptvlib.bdd.web.query.QueryAddThreadParticipants;
import com.belrivik.uptvlib.bdd.web.query.QueryGetConversationMessages;
import com.belrivik.uptvlib.bdd.web.query.QueryPostMessage;
import com.belrivik.uptvlib.bdd.web.query.QueryPostMessageAudio;
import com.belrivik.uptvlib.bdd.web.query.QueryPostMessageVideo;
import com.belrivik.uptvlib.bdd.web.query.onJoinThread;
import com.belrivik.uptvlib.bdd.web.query.onMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends AbstractMessageFragment  implements onMessage, onJoinThread{

    /**
     * Decides what a long press on the send button records. A tap with an empty input toggles
     * between the two values, and the value picks recordAudio or recordVideo.
     */
    private final static int MODE_CAPTURE_AUDIO = 0;
    private final static int MODE_CAPTURE_VIDEO = 1;
    private int modeCapture = MODE_CAPTURE_AUDIO;

    /**
     * Request codes tell onActivityResult which launched activity is answering, so they must
     * differ from each other and from REQUEST_FRIENDS.
     */
    private static final int SELECT_PICTURE_REQUEST_CODE = 1001;
    private static final int SELECT_RECORD_AUDIO = 1002;
    private static final int SELECT_RECORD_VIDEO = 1003;
    /**
     * Every audio recording is written to this one path, and sendMessageAudio uploads from the
     * same path.
     */
    private static final String AUDIO_FILE_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/recorded_audio.wav";

    /**
     * Local user, taken from HomeActivity in onCreateView. onPostMessage compares participant ids
     * with its uid so the sender gets no push.
     */
    User user ;

    EditText mMessageSaisie;
    private ImageButton btnImg;
    private ImageButton btnSend;
    private TextView nbrImg;
    /**
     * Where the camera apps are told to write the photo. onActivityResult adds this URI itself
     * when the answer comes from the camera.
     */
    private Uri outputFileUri;
    /**
     * Media waiting to go with the next text message, with null meaning none. The recording
     * methods replace it with their single file, and razInputText sets it back to null after each
     * send.
     */
    private ArrayList<Uri> selectedMediaUri = null;
    private Thread conversation;


    /**
     * Request code for the friends screen, whose answer adds participants to the thread.
     */
    private int REQUEST_FRIENDS =1011;

    /**
     * The thread travels in the arguments, so a fragment the system makes anew with the default
     * constructor (rotation, process restore) reads it back in onCreate.
     */
    public static MessageFragment newInstance(Thread conversation) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putSerializable("conversation", conversation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null unless the fragment came from newInstance, so the cast line then
        // fails with a NullPointerException.
        conversation = (Thread) getArguments().getSerializable("conversation");
        // Without this, onCreateOptionsMenu is not called and the add-friend action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mMessageSaisie = view.findViewById(R.id.frag_conv_message);
        mMessageSaisie.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Send action is consumed, so other editor actions keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    handled = true;
                }
                return handled;
            }
        });

        // gestion image
        btnImg = view.findViewById(R.id.frag_conv_image);
        btnImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                openImageIntent();
            }
        });
        nbrImg = view.findViewById(R.id.frag_conv_nb_image);

        // The fragment relies on a HomeActivity host, and the cast throws ClassCastException in
        // any other activity.
        user = ((HomeActivity) getActivity()).getLocalUser();

        btnSend = view.findViewById(R.id.frag_conv_btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap with an empty input sends nothing and toggles the capture mode and its
                // icon instead. For example, mode AUDIO plus an empty field plus a tap gives mode
                // VIDEO and the video icon, and a second tap returns to AUDIO.
                if ( mMessageSaisie.getText().toString().length() == 0 ) {

                    Toast.makeText(getContext(),
                            "Maintenez pour enregistrer. Toucher pour changer",
                            Toast.LENGTH_SHORT).show();

                    if ( modeCapture == MODE_CAPTURE_AUDIO ) {
                        modeCapture = MODE_CAPTURE_VIDEO;
                        btnSend.setImageResource(R.drawable.btn_conv_video);
                    }
                    else {
                        modeCapture = MODE_CAPTURE_AUDIO;
                        btnSend.setImageResource(R.drawable.btn_conv_audio);
                    }
                }
                else {
                    sendMessage();
                }
            }
        });
        btnSend.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if ( modeCapture == MODE_CAPTURE_AUDIO ) {
                    recordAudio();
                }
                else {
                    recordVideo();
                }
                // Consumed, so the press does not go on to the tap that switches the mode.
                return true;
            }
        });

        mMessageSaisie.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The icon follows the input: the capture mode's icon while the text is empty, the
                // send icon once something is typed.
                if ( mMessageSaisie.getText().toString().length() == 0 ) {
                    btnSend.setImageResource(modeCapture == MODE_CAPTURE_VIDEO ? R.drawable.btn_conv_video : R.drawable.btn_conv_audio);
                }
                else {
                    btnSend.setImageResource(R.drawable.btn_conv_send);
                }
            }
        });

        // First load with no paging key, so the latest page of the thread is requested.
        getMessage(MODE_REFRESH_FIRST);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_friends_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() == R.id.menu_action_add_friend ) {
            showListUsers();
            return true ;
        }
        // Other items return false so the host can handle them.
        return false;
    }

    /**
     * Builds {"list": [ids]} from the chosen friends, keeping only ids that are not already
     * participants of the thread. For example, participants [a, b] and chosen friends a and c give
     * {"list":["c"]}. An empty choice gives an empty array, which onActivityResult treats as
     * nothing to send.
     */
    private JSONObject makeGuestsJsonObject(ArrayList<Friend> listFriend) {
        JSONObject guestsList = new JSONObject();
        JSONArray invitedIds = new JSONArray();

        for (Friend currentFriend : listFriend ) {

            boolean isThreadParticipant = false;
            for (String participantId : conversation.getParticipants()) {
                if (currentFriend.getId().equals(participantId)) {
                    isThreadParticipant = true;
                }
            }
            if (!isThreadParticipant) {
                invitedIds.put(currentFriend.getId());
            }
        }

        try {
            guestsList.put("list",invitedIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return guestsList;
    }

    private void showListUsers() {

        Intent intent = new Intent(getActivity(), FriendsActivity.class);
        // The current participant ids go along as an extra. The chosen friends come back to
        // onActivityResult under REQUEST_FRIENDS.
        intent.putExtra(getString(R.string.friends_string_key), conversation.getParticipants());
        startActivityForResult(intent, REQUEST_FRIENDS, null);
    }

    private void recordAudio() {
        int color = getResources().getColor(R.color.background_uptv_purple);
        // Records a 44.1 kHz stereo microphone recording into AUDIO_FILE_PATH, starting as soon as
        // the recorder opens. The answer comes back to this fragment's onActivityResult with
        // SELECT_RECORD_AUDIO.
        AndroidAudioRecorder.with(this)
                .setFilePath(AUDIO_FILE_PATH)
                .setColor(color)
                .setRequestCode(SELECT_RECORD_AUDIO)
                .setSource(AudioSource.MIC)
                .setChannel(AudioChannel.STEREO)
                .setSampleRate(AudioSampleRate.HZ_44100)
                .setAutoStart(true)
                .setKeepDisplayOn(true)
                .recordFromFragment();
    }

    private void recordVideo() {

        Intent intent = new Intent(getContext(), VideoRecordActivity.class);
        // The recorder activity returns the file path in the "videofile" extra, which
        // onActivityResult reads.
        startActivityForResult(intent, SELECT_RECORD_VIDEO);
   }

    private void openImageIntent() {


        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator);
        // Creates the Pictures folder if it is missing; the result is ignored, since mkdirs also
        // returns false when the folder already exists.
        root.mkdirs();

        // Every capture targets the same pic_tmp file, so each photo replaces the previous one.
        // The authority must match a FileProvider declared with this package name plus
        // ".fileprovider", or getUriForFile throws.
        outputFileUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(root, "pic_tmp"));
        List<Intent> allIntents = new ArrayList<Intent>();
        PackageManager packageManager = getActivity().getPackageManager();

        // collect all camera intents
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Makes one explicit intent per installed camera app, each told to write to outputFileUri,
        // so the chooser can list them beside the gallery.
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            allIntents.add(intent);
        }

        // collect gallery intents
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        // Lets the gallery return several images as ClipData, which onActivityResult reads item by
        // item.
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Appareil photo ou gallerie ?");
        // The camera intents appear as extra entries in the chooser, next to the gallery picker.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));
        startActivityForResult(chooserIntent, SELECT_PICTURE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than OK is ignored, so a cancelled pick or recording leaves the current
        // state unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == SELECT_PICTURE_REQUEST_CODE) {
                boolean isCamera;
                // A camera answer is recognised by a null intent or by the capture action. A
                // gallery pick has no such action; for example, data with getData() set and a null
                // action counts as one gallery image.
                if (data == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }
                selectedMediaUri = new ArrayList<Uri>();
                if (isCamera) {
                    selectedMediaUri.add(outputFileUri);
                } else {
                    if (data == null) {
                        // No data, no url
                        selectedMediaUri = null;
                    } else if (data.getData() != null) {
                        // Single image
                        selectedMediaUri.add(data.getData());
                    } else {
                        // Multiple images !
                        if (data.getClipData() != null) {
                            for (int i = 0; i<data.getClipData().getItemCount();i++) {
                                selectedMediaUri.add(data.getClipData().getItemAt(i).getUri());
                            }
                        } else {
                            // No data, no url
                            selectedMediaUri = null;
                        }
                    }
                }
                // The first URI becomes the button's thumbnail, and the counter shows only when
                // there is more than one item. For example, three clip items show the first as the
                // thumbnail and the counter "3".
                if (selectedMediaUri != null) {
                    btnImg.setImageURI(selectedMediaUri.get(0));
                    if ( selectedMediaUri.size() > 1 ) {
                        nbrImg.setVisibility(View.VISIBLE);
                        nbrImg.setText(selectedMediaUri.size()+"");
                        nbrImg.bringToFront();
                    } else {
                        nbrImg.setVisibility(View.GONE);
                    }
                }
            }
            else if (requestCode == SELECT_RECORD_AUDIO) {
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getActivity(), "Audio recorded successfully!",
                            Toast.LENGTH_SHORT).show();
                    // Upload starts at once from AUDIO_FILE_PATH, with no further confirmation.
                    sendMessageAudio();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), "Audio was not recorded", Toast.LENGTH_SHORT).show();
                }
            }
            else if (requestCode == SELECT_RECORD_VIDEO) {
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getActivity(), "Vidéo recorded successfully!",
                            Toast.LENGTH_SHORT).show();
                    sendMessageVideo( data.getStringExtra("videofile"));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), "Video was not recorded", Toast.LENGTH_SHORT).show();
                }
            }
            else if (requestCode == REQUEST_FRIENDS ) {

                // The chosen friends come back serialized under friends_key. Only friends who are
                // not yet participants are sent, and no query runs when there are none.
                JSONObject guestList = makeGuestsJsonObject((ArrayList<Friend>)data.getSerializableExtra(getString(R.string.friends_key)));
                try {
                    if (guestList.getJSONArray("list").length() > 0) {
                        new QueryAddThreadParticipants(this, getContext()).execute(conversation.getId(), guestList);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void getMessage(int mode) {

        // Stored so onGetMessagesConversation knows whether to append or prepend the answer and
        // which paging keys to update.
        currentMode = mode;

        QueryGetConversationMessages query = new QueryGetConversationMessages (this, getContext());
        // FIRST asks with no key, PREVIOUS with the key for the older page and NEXT with the key
        // for the newer page. NEXT is skipped while inhibRefresh is set, which the send methods do
        // and onPostMessage undoes.
        switch ( mode ) {
            case MODE_REFRESH_FIRST :
                query.execute(conversation.getId(), null);
                break;
            case MODE_REFRESH_PREVIOUS :
                query.execute(conversation.getId(), previousKey );
                break;
            case MODE_REFRESH_NEXT :
                if ( ! inhibRefresh ) query.execute(conversation.getId(), nextKey);
                break;
        }
    }

    public void sendMessage() {

        // Holds back NEXT refreshes until onPostMessage clears the flag.
        inhibRefresh = true;
        String content = mMessageSaisie.getText().toString();

        if ( selectedMediaUri != null && selectedMediaUri.size() > 0) {
            for (int index = 0; index < selectedMediaUri.size(); index++) {
                selectedMediaUri.set(index, selectedMediaUri.get(index));
            }
        }

        // Posts when there is text or a media list. With both empty nothing is sent, but the input
        // is still reset. The "false" argument is passed to the query as it stands.
        if (content.length() > 0 || selectedMediaUri != null) {
            ((HomeActivity) getActivity()).startProcessDialog(getString(R.string.fragment_conv_envoi_message));
            new QueryPostMessage(this, getContext()).execute(
                    conversation.getId(),
                    content,
                    "false",
                    selectedMediaUri
            );
        }

        // Runs right after the query starts. Setting the field to null in razInputText does not
        // change the list object already handed to the query.
        razInputText();
    }

    public void sendMessageAudio() {

        inhibRefresh = true;
        // Replaces any pending image selection with the single recorded file; razInputText clears
        // it again after the query starts.
        selectedMediaUri = new ArrayList<>();
        selectedMediaUri.add(Uri.fromFile(new File(AUDIO_FILE_PATH)));
        new QueryPostMessageAudio(this, getContext()).execute( conversation.getId(), selectedMediaUri );
        razInputText();
    }

    /**
     * videoPath must be a non-null file path, because the File constructor throws on null.
     */
    public void sendMessageVideo(String videoPath) {

        inhibRefresh = true;
        selectedMediaUri = new ArrayList<>();
        selectedMediaUri.add(Uri.fromFile(new File(videoPath)));
        new QueryPostMessageVideo(this, getContext()).execute( conversation.getId(), selectedMediaUri );
        razInputText();
    }

    @Override
    public void onLoadNext() {

    }

    @Override
    public void onLoadPrevious() {

        // Older messages are requested only when a previous key exists and the page holds at least
        // 10 messages; otherwise only the spinner is stopped. For example, a page of 7 with a key
        // sends no request.
        if ( previousKey != null  && page.size()>=10) {
            getMessage(MODE_REFRESH_PREVIOUS);
        }
        else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onGetMessagesConversation(UptvBddInfo info) {

        // Closes the progress dialog when there is one. A missing host or a host of another type
        // throws, and that is ignored.
        try {
            ((AbstractUpTvActivity) getActivity()).stopProcessDialog();
        }
        catch (Exception e) {}

        if (info != null) {

            try {
                if ( info.hasKey("messages")) {

                    int lastPosition = 0;
                    JSONArray messages = info.getJSONArray("messages");
                    if (messages.length() > 0) {

                        // A NEXT answer leaves previousKey alone and a PREVIOUS answer leaves
                        // nextKey alone, so each direction keeps its own position, while FIRST
                        // sets both. A missing "previous" stores null, which makes onLoadPrevious
                        // stop asking.
                        if ( currentMode != MODE_REFRESH_NEXT ) {
                            if ( info.hasKey("previous")) {
                                previousKey = info.getValue("previous");
                            }
                            else {
                                previousKey = null;
                            }
                        }

                        if ( currentMode != MODE_REFRESH_PREVIOUS ) {
                            if ( info.hasKey("next")) {
                                nextKey = info.getValue("next");
                            }
                            else {
                                nextKey = null;
                            }
                        }


                        // PREVIOUS inserts each message at its own index, so the older batch goes
                        // on top in server order, while the other modes append. For example, a
                        // page [m5, m6] plus a previous answer [m3, m4] gives [m3, m4, m5, m6].
                        for (int index = 0; index < messages.length(); index++) {
                            switch ( currentMode ) {
                                case MODE_REFRESH_FIRST :
                                    page.add(ContentFactory.mapJsonMessage(messages.getJSONObject(index)));
                                    break;
                                case MODE_REFRESH_PREVIOUS :
                                    page.add(index,ContentFactory.mapJsonMessage(messages.getJSONObject(index)));
                                    break;
                                case MODE_REFRESH_NEXT :
                                    page.add(ContentFactory.mapJsonMessage(messages.getJSONObject(index)));
                                    break;
                            }
                            lastPosition = index;
                        }
                        mConversationAdapter.notifyDataSetChanged();
                        // After PREVIOUS, scrolls just past the inserted batch: a batch of 2 gives
                        // lastPosition 1 and position 2, the first message that was already shown.
                        // Other modes scroll to the newest message at the end.
                        if ( currentMode != MODE_REFRESH_PREVIOUS ){
                            recyclerView.scrollToPosition( page.size() - 1);
                        }
                        else {
                            recyclerView.scrollToPosition( lastPosition + 1);
                        }
                    }
                }
                else {
                    String error = info.getMessage();
                    Toast.makeText(getContext(),
                            error,
                            Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e) {
                // Any failure while reading or mapping the answer shows the same generic error
                // toast.
                Toast.makeText(getContext(),
                        "La requête a échoué.",
                        Toast.LENGTH_LONG).show();
            }
        }
        // Reached for every answer, null included, so the pull-to-refresh spinner always stops.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onGetNewMessages(UptvBddInfo info) {

    }


    @Override
    public void onPostMessage(UptvBddInfo info) {

        // NEXT refreshes are allowed again now that the post has answered.
        inhibRefresh = false;

        // An answer that comes after the conversation was left has no screen, but its
        // participants are still pushed, with the input field's context.
        if (isAdded()) ((HomeActivity)getActivity()).stopProcessDialog();

        if (info != null) {
            try {
                if (info.hasKey("messageId")) {

                    // Le post du message a réussi  => on notifie tt le monde
                    for (String participantId : conversation.getParticipants()) {
                        // Every participant except the local user gets a push that carries this
                        // conversation's id.
                        if ( ! participantId.equals(user.getUid())) {
                            FCM_Notifier.sendPush(
                                    participantId,
                                    mMessageSaisie.getContext().getString(R.string.app_name),
                                    mMessageSaisie.getContext().getString(R.string.notification_message),
                                    "message",
                                    conversation.getId()
                            );
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(),"La requête a échoué.",Toast.LENGTH_LONG).show();
            }
        }
        // Hidden after every answer, success or failure, since razInputText has already dropped
        // the selection.
        nbrImg.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard, empties the input, restores the photo icon and drops the media
     * selection. Emptying the text also makes the TextWatcher reset the send icon to the capture
     * mode's.
     */
    private void razInputText() {

        View view = getActivity().getCurrentFocus();
        // The keyboard is closed through the focused view's window token, so it is left alone when
        // nothing has focus.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        mMessageSaisie.setText("");
        btnImg.setImageResource(R.drawable.btn_conv_photo);
        selectedMediaUri = null;
    }

    @Override
    public void onMessageSelect(Message msg, View v) {
        // Only messages that carry an image react to a tap.
        if (msg.hasImage()){
            zoomImage(msg, v);
        }
    }

    public void zoomImage(Message msg, View v){
        Intent showPicture= new Intent(getActivity(), ShowPictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(getString(R.string.message_key), msg);
        showPicture.putExtra("bundle", bundle);
        // The tapped row's frag_msg_image view is the shared element, under the message_image_key
        // transition name. The receiving screen needs a view with that same name for the animation
        // to match.
        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                getActivity(),
                Pair.create((View)v.findViewById(R.id.frag_msg_image),getResources().getString(R.string.message_image_key)));

        ActivityCompat.startActivity(getActivity(), showPicture, optionsCompat.toBundle());
    }

    @Override
    public void onJoinThread(UptvBddInfo info){
        // The toast is shown for any callback, whatever info contains, while the conversation is
        // shown.
        if (isAdded()) Toast.makeText(getActivity(),getString(R.string.frag_evt_send_invitation), Toast.LENGTH_SHORT).show();
    }

}
