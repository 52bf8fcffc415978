/*
 * Binds each message of a conversation page into a RecyclerView row: a date header, the sender's
 * avatar and bubble side, text, and optional audio, video, image and quiz prompt. onBindViewHolder
 * does all per-row work, reading neighbouring messages in pageMessages to decide whether to repeat
 * the date header and avatar. Audio rows first download the file to a local directory to draw a
 * waveform, while playback streams from the server through one MediaPlayer shared by every row.
 * Click handlers read the holder's current message at click time and forward it to the
 * OnMessageListener.
 */
package com.belrivik.uptv.adapters;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.interfaces.OnMessageListener;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;
import com.belrivik.uptvlib.bdd.web.content.Friend;
import com.belrivik.uptvlib.bdd.web.content.Message;
import com.belrivik.uptvlib.bdd.web.content.User;
import com.belrivik.uptvlib.util.DUtils;
import com.belrivik.uptvlib.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.github.derlio.waveform.SimpleWaveformView;
import com.github.derlio.waveform.soundfile.SoundFile;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Adapter over a caller-owned message list; every field except the ViewHolder views is shared by
 * all rows, so one row's actions can change state another row relies on.
 */
public class ConversationViewAdapter extends RecyclerView.Adapter<ConversationViewAdapter.ViewHolder> {

    /**
     * Held by reference and read live by getItemCount and the neighbour lookups, so the caller
     * must notify the adapter after changing it.
     */
    private final ArrayList<Message> pageMessages;
    private final User user;
    private final OnMessageListener mListener;
    private Activity act;
    /**
     * When true, no row shows the quiz panel; set it before the rows bind, or rebind them, because
     * it is read only in onBindViewHolder.
     */
    private boolean eventOrThreadCreator=false;
    /**
     * Captured once per adapter and used as the Glide cache signature, so avatars cached under an
     * earlier value are fetched again instead of reused.
     */
    private String dateHistoryImage = DUtils.getCurrentFormatDate();

    /**
     * A single player for the whole list: starting audio in any row releases it and builds a new
     * one, so only one clip can play at a time.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Both are replaced on every new playback; stopping from any row removes whichever progress
     * runnable was posted last.
     */
    Handler mHandler;
    Runnable updateSeekBar;
    PRDownloaderConfig downloader;

    public void setEventOrThreadCreator(boolean eventOrThreadCreator) {
        this.eventOrThreadCreator = eventOrThreadCreator;
    }

    /**
     * Initialises PRDownloader with the activity here, so the audio downloads started in
     * onBindViewHolder depend on this adapter having been constructed first.
     */
    public ConversationViewAdapter(User user,ArrayList<Message> pageMessages, OnMessageListener listener, Activity activity) {
        this.pageMessages=pageMessages;
        this.user = user;
        mListener = listener;
        act=activity;
        downloader = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(activity, downloader);
    }

    /**
     * Every row inflates the same layout; onBindViewHolder shows or hides its parts for each
     * message.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_conversation_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Step order matters: the date header is set before the avatar check because that check reads
     * the header's visibility, and the quiz flag is computed before the side branch because it
     * hides the arrows.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Context context = holder.mView.getContext();
        holder.mMessage = pageMessages.get(position);
        String id= holder.mMessage.getSender().getId();
        String dateCurrentMsg = StringUtils.formatDateMessageSection(holder.mMessage.getDate());
        String datePreviousMsg = "";
        String dateNextMsg = "";

        String idPreviousMsg = "";
        String idNextMsg = "";


        // Reads only the neighbours that exist: first row reads the next message, last row the
        // previous one, middle rows both. With one item the position-0 branch runs, the size check
        // fails, and both neighbour values stay empty.
        if (position == 0){

            if (getItemCount() > 1){
                Message nextMsg = pageMessages.get(position + 1);
                dateNextMsg = StringUtils.formatDateMessageSection(nextMsg.getDate());
            }
            if (getItemCount() > 1){
                Message nextMsg = pageMessages.get(position + 1);
                idNextMsg = nextMsg.getSender().getId();
            }

        } else if (position == getItemCount() - 1){

            if (getItemCount() > 1){
                Message previousMsg = pageMessages.get(position - 1);
                datePreviousMsg = StringUtils.formatDateMessageSection(previousMsg.getDate());
            }
            if (getItemCount() > 1){
                Message previousMsg = pageMessages.get(position - 1);
                idPreviousMsg = previousMsg.getSender().getId();
            }

        } else {

            if (getItemCount() > 1){
                Message nextMsg = pageMessages.get(position + 1);
                dateNextMsg = StringUtils.formatDateMessageSection(nextMsg.getDate());
            }
            if (getItemCount() > 1){
                Message nextMsg = pageMessages.get(position + 1);
                idNextMsg = nextMsg.getSender().getId();
            }

            if (getItemCount() > 1){
                Message previousMsg = pageMessages.get(position - 1);
                datePreviousMsg = StringUtils.formatDateMessageSection(previousMsg.getDate());
            }
            if (getItemCount() > 1){
                Message previousMsg = pageMessages.get(position - 1);
                idPreviousMsg = previousMsg.getSender().getId();
            }

        }



        // The header appears when this message's day label differs from the previous one; position
        // 0 has no previous message, so its header is shown whenever its label is non-empty.
        if (dateCurrentMsg.equals(datePreviousMsg)){
            holder.mSectionDate.setVisibility(View.GONE);
        } else {
            holder.mSectionDate.setVisibility(View.VISIBLE);
            holder.mSectionDate.setText(dateCurrentMsg);
        }

        //le quizz n'est affiche que sur la derniere question du fil, et jamais a l'organisateur de la discussion
        boolean flagShowQuizz=false;
        if(holder.mMessage.isMessageQuestion() && eventOrThreadCreator==false){
            //cet à dire que c'est le dernier message il doit etre le seul le quizz dans le fil de discussion
            if(position==getItemCount()-1){
                flagShowQuizz=true;
            }else{
                //on teste si la suite du fil ne contient pas un  quizz pour dire que le fil de discussion contient un quizz
                boolean isQuizz=false;
                // Scans every later message; for questions at positions 2 and 5 in a list of 7,
                // position 2 finds position 5 and hides its quiz, while position 5 finds none and
                // shows it.
                for(int i=position+1;i<(getItemCount());i++){
                    if(pageMessages.get(i).isMessageQuestion()){
                        isQuizz=true;
                        break;
                    }
                }
                if(isQuizz==false){
                    flagShowQuizz=true;
                }
            }
        }

        //en cas ou d'un quizz on specialise l'affichage
        if (flagShowQuizz){
            // The listener is rebound on each bind and reads holder.mMessage when clicked, so a
            // recycled row reports the message it shows at that moment.
            holder.mLayoutMessageContentQuizz.setVisibility(View.VISIBLE);
            holder.mBtnQuizz.setOnClickListener(
                    new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            if (null != mListener) {
                                mListener.onBtnQuizzClick(holder.mMessage, view);
                            }
                        }
                    }
            );


            //specialisation du message
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 9);
            // With the quiz panel visible the message column takes layout weight 9; otherwise it
            // is reset to 10, which recycled rows need since the params persist on the view.
            holder.mLayoutMessageContentMessage.setLayoutParams(params);



            //specification de l'animation
            LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // Moves the hand image down by 8% of its parent's height and back, forever, every 350
            // ms, to draw the eye to the quiz button.
            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE,0f,Animation.ABSOLUTE,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0.08f);
            animation.setDuration(350);  // animation duration
            animation.setRepeatCount(Animation.INFINITE);  // animation repeat count
            animation.setRepeatMode(Animation.REVERSE);   // aller-retour
            animation.setInterpolator(new LinearInterpolator());
            holder.mHandQuizz.startAnimation(animation);


        }else{
            holder.mLayoutMessageContentQuizz.setVisibility(View.GONE);
            // Replaces the weight-9 params a recycled quiz row may still carry.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 10);
            holder.mLayoutMessageContentMessage.setLayoutParams(params);



        }



        //si l'id du message courant est egale à l'id du message precedent
        if(id.equals(idPreviousMsg) && holder.mSectionDate.getVisibility() != View.VISIBLE){

            // The avatar is hidden only when the same sender also wrote the previous message on
            // the same day; a date header always brings the avatar back.
            holder.mLayoutAvatar.setVisibility(View.GONE);

        } else {
            holder.mLayoutAvatar.setVisibility(View.VISIBLE);
        }

        String urlmessage = holder.mMessage.getContent();
        String type="uptv";
        // Content of the form "@type@body" is split into its type and body: "@up@hello" gives type
        // "up" and body "hello". "@x" has no second '@', so type stays "uptv" and the whole string
        // is shown; "@@abc" gives an empty type and body "abc".
        if (urlmessage.startsWith("@") && urlmessage.indexOf("@",1)>0){
            type=urlmessage.substring(1,urlmessage.indexOf("@",1));
            urlmessage= urlmessage.substring(urlmessage.indexOf("@",1)+1,urlmessage.length());
        }

        // Any type other than "up" is parsed as HTML, with the compact mode on Android N and
        // later; "up" bodies are shown as literal text.
        if (!type.equals("up")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                holder.mContent.setText(Html.fromHtml(urlmessage,Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.mContent.setText(Html.fromHtml(urlmessage));
            }
        } else {
            holder.mContent.setText(urlmessage);
        }

        //audio
        if (!holder.mMessage.hasAudio()){
            holder.mAudio.setVisibility(View.GONE);
        } else {
            holder.mAudio.setVisibility(View.VISIBLE);

            // The same relative audio path serves as the server URL suffix and as the local file
            // name in the app's root directory.
            final String urlAudio = UptvWebBdd.getUrl() + "audio/" + holder.mMessage.getAudioPath();
            final String dirPath = DUtils.getRootDirPath(act) + "/";
            try {
                // Rejects a null, empty or escaping file name; the exception is caught below, so
                // that row gets no waveform or duration but its play button still streams from
                // urlAudio.
                if (!isInsideDir(dirPath, holder.mMessage.getAudioPath())) {
                    throw new IOException("Invalid audio file name: " + holder.mMessage.getAudioPath());
                }
                // The download runs asynchronously; the waveform is drawn only once it completes,
                // and a failed download leaves the row without a waveform.
                PRDownloader.download(urlAudio, dirPath, holder.mMessage.getAudioPath())
                        .build()
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                try {
                                    // Parses the downloaded local copy only to draw the waveform;
                                    // playback never reads this file.
                                    SoundFile sf = SoundFile.create(dirPath + holder.mMessage.getAudioPath(),null);
                                    holder.mWaveFormAudio.setAudioFile(sf);

                                    // Duration in seconds is frames times samples per frame over
                                    // the sample rate: 430 frames of 1024 samples at 44100 Hz is
                                    // 440320 / 44100 = 9.98, rounded to "10 sec".
                                    String time = Math.round( (float) sf.getNumFrames() * sf.getSamplesPerFrame() / sf.getSampleRate()) + " sec";
                                    holder.mWaveFormTime.setText(time);

                                    holder.mWaveFormAudio.invalidate();
                                    holder.mWaveFormAudio.setPlaybackPosition(100000); //on donne un valeur insensé pour la fin du lecteur à 100_000 milliseconde
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (SoundFile.InvalidInputException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(com.downloader.Error error) {

                            }
                        });
            } catch (Exception e){
                e.printStackTrace();
            }
            // The toggle has already flipped when onClick runs, so isChecked true means the user
            // asked to play and false means stop.
            holder.mPlayAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (holder.mPlayAudio.isChecked()){

                        // If another clip is playing, this press only resets this row's toggle;
                        // the user must stop the playing row first.
                        if (!mediaPlayer.isPlaying()){
                            try {
                                // Releasing and recreating gives a fresh player in its idle state,
                                // which setDataSource requires; the previous player may be stopped
                                // or completed.
                                mediaPlayer.release();
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setDataSource(urlAudio);
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mHandler = new Handler();
                                // Reposts itself every 100 ms, moving the waveform cursor and the
                                // seconds label. The division is integer, so 2999 ms shows "2
                                // sec"; it runs until onCompletion or the stop branch removes it.
                                updateSeekBar = new Runnable() {
                                    public void run() {
                                        if (mediaPlayer != null) {
                                            int mCurrentPosition = mediaPlayer.getCurrentPosition();
                                            holder.mWaveFormAudio.setPlaybackPosition(mCurrentPosition);
                                            String time = Math.round(mediaPlayer.getCurrentPosition()/1000) + " sec";
                                            holder.mWaveFormTime.setText(time);

                                        }
                                        mHandler.postDelayed(this, 100);
                                    }
                                };
                                // The remote stream is prepared off the main thread; playback and
                                // the cursor start once it is ready.
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mp.start();
                                        act.runOnUiThread(updateSeekBar);
                                    }
                                });
                                mediaPlayer.prepareAsync();

                                // On natural end the ticking stops, the toggle resets and the
                                // cursor parks at the clip's full length.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {

                                        mHandler.removeCallbacks(updateSeekBar);
                                        holder.mPlayAudio.setChecked(false);
                                        holder.mWaveFormAudio.setPlaybackPosition(mediaPlayer.getDuration());
                                    }
                                });


                            } catch (IOException e) {
                                e.printStackTrace();
                                holder.mPlayAudio.setChecked(false);
                            }
                        } else {
                            // Undoes the toggle's checked state so it matches the player, which is
                            // still busy with another clip.
                            holder.mPlayAudio.setChecked(false);
                        }


                    } else {

                        // Guards the first stop press, before any playback has created the handler
                        // and runnable.
                        if (mHandler != null && updateSeekBar != null) {
                            mHandler.removeCallbacks(updateSeekBar);
                        }

                        if (mediaPlayer != null){
                            mediaPlayer.stop();
                        }

                        holder.mPlayAudio.setChecked(false);
                        // Parks the cursor at the full duration so the waveform shows no partial
                        // progress after a stop.
                        holder.mWaveFormAudio.setPlaybackPosition(mediaPlayer.getDuration());
                    }
                }
            });
        }

        //video
        if (!holder.mMessage.hasVideo()){
            holder.mVideo.setVisibility(View.GONE);
        } else {
            holder.mVideo.setVisibility(View.VISIBLE);
            final String urlVideo = UptvWebBdd.getUrl() + "video/" + holder.mMessage.getVideoPath();
            final String dirPathVideo = DUtils.getRootDirPath(act) + "/";
            // The VideoView streams straight from the server URL; unlike audio, nothing is
            // downloaded.
            holder.mVideoPlayer.setVideoPath(urlVideo);

            // The button and the surrounding frame run the same toggle: pausing shows the play
            // button again, starting hides it.
            holder.mVideoPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.mVideoPlayer.isPlaying()){
                        holder.mVideoPlayButton.setVisibility(View.VISIBLE);
                        holder.mVideoPlayer.pause();
                    } else {
                        holder.mVideoPlayButton.setVisibility(View.GONE);
                        holder.mVideoPlayer.start();
                    }
                }
            });

            holder.mVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.mVideoPlayer.isPlaying()){
                        holder.mVideoPlayButton.setVisibility(View.VISIBLE);
                        holder.mVideoPlayer.pause();
                    } else {
                        holder.mVideoPlayButton.setVisibility(View.GONE);
                        holder.mVideoPlayer.start();
                    }
                }
            });
        }




        //image
        if (!holder.mMessage.hasImage()){
            holder.mImage.setVisibility(View.GONE);
            holder.mImageAvatar.setVisibility(View.GONE);
            holder.mLayoutMessageAvatar.setVisibility(View.GONE);

        } else {

            // When the image path contains "http", everything before the first "http" is dropped
            // and the rest is loaded as an absolute address into the avatar-style image; otherwise
            // the path is appended to the server base URL and shown in the main image view.
            String urlPath = holder.mMessage.getUrlImage(1);
            if (urlPath.contains("http")){
                String url = urlPath.substring(urlPath.indexOf("http"), urlPath.length());
                Picasso.with(context).load(url).into(holder.mImageAvatar);

                holder.mImage.setVisibility(View.GONE);
                holder.mImageAvatar.setVisibility(View.VISIBLE);
                holder.mLayoutMessageAvatar.setVisibility(View.VISIBLE);

            } else {
                String url = UptvWebBdd.getUrl() + urlPath;
                Picasso.with(context).load(url).into(holder.mImage);

                holder.mImage.setVisibility(View.VISIBLE);
                holder.mImageAvatar.setVisibility(View.GONE);
                holder.mLayoutMessageAvatar.setVisibility(View.GONE);
            }

        }

        holder.mHeureMsg.setText(StringUtils.formateHeureMessage(holder.mMessage.getDate()));
        holder.mFullname.setText(holder.mMessage.getSender().getFullname());

        // Messages from anyone other than the signed-in user go on the right with a green bubble
        // and the friend's avatar; the user's own go on the left in blue with the user's avatar.
        if(!user.getUid().equals(id) ){

            boolean findFriend = false;
            // Takes the first friend whose id matches the sender; a sender not in the friend list
            // falls through to the default avatar below.
            for(Friend friend: user.getFriends()) {
                if (id.equals(friend.getId())) {
                    findFriend = true;
                    // "default.png" means no custom picture, so the bundled placeholder is shown
                    // instead of a network request.
                    if (!friend.getPicturePath().equals("default.png")) {

                        String urlStr = UptvWebBdd.getUrlAvatar() + friend.getPicturePath();
                        // fitCenter scales the bitmap into the ImageView; the signature ties the
                        // cache entry to dateHistoryImage.
                        RequestOptions options = new RequestOptions()
                                .fitCenter()
                                .signature(new ObjectKey(dateHistoryImage));

                        Glide.with(context)
                                .asBitmap()
                                .load(urlStr)
                                .apply(options)
                                .into(holder.mAvatarRight);

                    } else {
                        // Clearing first cancels any Glide load still pending for this recycled
                        // view, which would otherwise overwrite the placeholder when it finished.
                        Glide.with(context).clear(holder.mAvatarRight);
                        holder.mAvatarRight.setImageResource(R.drawable.avatar_550x550px);
                    }
                    break;
                }
            }

            if (!findFriend){
                holder.mAvatarRight.setImageResource(R.drawable.avatar_550x550px);
            }

            // Gravity, backgrounds, avatar and arrow visibility are all set in both branches,
            // because a recycled row may have shown a message from the other side.
            holder.mLayoutMessageContentMessage.setGravity(Gravity.RIGHT);
            holder.mAvatarLeft.setVisibility(View.GONE);
            holder.mAvatarRight.setVisibility(View.VISIBLE);

            // setBackground applies the drawable's own padding to the view, so the current padding
            // is read first and restored afterwards.
            int right = holder.mLayoutMessageContent.getPaddingRight();
            int left = holder.mLayoutMessageContent.getPaddingLeft();
            int top = holder.mLayoutMessageContent.getPaddingTop();
            int bottom = holder.mLayoutMessageContent.getPaddingBottom();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                holder.mLayoutMessageContent.setBackground(context.getDrawable(R.drawable.chat_bulle_green));
            }

            holder.mLayoutMessageContent.setPadding(left,top,right,bottom);
            holder.mFullname.setTextColor(context.getResources().getColor(R.color.background_uptv_green));

            holder.mLayoutAvatar.setGravity(Gravity.RIGHT);
            holder.mLayoutMessage.setGravity(Gravity.RIGHT);
            holder.mLayoutArrow.setGravity(Gravity.RIGHT);

            holder.mArrowLeft.setVisibility(View.GONE);
            holder.mArrowRight.setVisibility(View.VISIBLE);

            //sur ce et cas on ne peux repondre au quizz donc on cache la fleche droite
            if(flagShowQuizz){
                // While the quiz panel is shown, the arrow on the bubble side is hidden.
                holder.mArrowRight.setVisibility(View.GONE);
            }

        } else {

            // The user's own avatar is always fetched from the network, with no "default.png"
            // check, unlike the friend branch.
            String urlStr = UptvWebBdd.getUrlAvatar() + user.getPicture_path();
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .signature(new ObjectKey(dateHistoryImage));

            Glide.with(context)
                    .asBitmap()
                    .load(urlStr)
                    .apply(options)
                    .into(holder.mAvatarLeft);

            holder.mAvatarLeft.setVisibility(View.VISIBLE);
            holder.mAvatarRight.setVisibility(View.GONE);
            holder.mFullname.setTextColor(context.getResources().getColor(R.color.background_uptv_blue));



            holder.mLayoutMessageContentMessage.setGravity(Gravity.LEFT);

            int right = holder.mLayoutMessageContent.getPaddingRight();
            int left = holder.mLayoutMessageContent.getPaddingLeft();
            int top = holder.mLayoutMessageContent.getPaddingTop();
            int bottom = holder.mLayoutMessageContent.getPaddingBottom();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                holder.mLayoutMessageContent.setBackground(context.getDrawable(R.drawable.chat_bulle_blue));
            }

            holder.mLayoutMessageContent.setPadding(left,top,right,bottom);

            holder.mLayoutAvatar.setGravity(Gravity.LEFT);
            holder.mLayoutMessage.setGravity(Gravity.LEFT);
            holder.mLayoutArrow.setGravity(Gravity.LEFT);

            holder.mArrowLeft.setVisibility(View.VISIBLE);
            holder.mArrowRight.setVisibility(View.GONE);

            if(flagShowQuizz){
                holder.mArrowLeft.setVisibility(View.GONE);
            }

        }


        //on masque puis réaffiche les vues pour forcer un nouveau rendu
        holder.mContent.setVisibility(View.GONE);
        holder.mContent.setVisibility(View.VISIBLE);

        holder.mLayoutMessageContent.setVisibility(View.GONE);
        holder.mLayoutMessageContent.setVisibility(View.VISIBLE);


        // The whole row reports a selection with the holder's current message, read when the click
        // happens.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onMessageSelect(holder.mMessage, v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, which the neighbour and quiz lookups in onBindViewHolder
        // also index.
        return pageMessages.size();
    }

    /**
     * True only when fileName resolves to a path strictly inside dirPath. Canonical paths collapse
     * "..", so a base "/data/app" with "../x.3gp" resolves to "/data/x.3gp" and fails; the
     * separator stops "/data/app2/a" passing as a child of "/data/app". Null, empty or
     * unresolvable names give false.
     */
    private static boolean isInsideDir(String dirPath, String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        try {
            File base = new File(dirPath).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Looks up each child view once when the row is inflated, so binding never searches the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;

        public final LinearLayout mAudio;
        public final ToggleButton mPlayAudio;
        public final TextView mWaveFormTime;
        public final SimpleWaveformView mWaveFormAudio;
        public final FrameLayout mVideo;
        public final VideoView mVideoPlayer;
        public final ImageButton mVideoPlayButton;
        public final ImageView mImage;
        public final TextView mSectionDate;
        public final TextView mContent;
        public final TextView mFullname;
        public final TextView mHeureMsg;
        public final ImageView mAvatarLeft;
        public final ImageView mAvatarRight;
        public final ImageView mImageAvatar;
        public final ImageView mArrowLeft;
        public final ImageView mArrowRight;
        public final LinearLayout mLayoutMessageAvatar;
        public final LinearLayout mLayoutMessageContent;
        public final LinearLayout mLayoutMessage;
        public final LinearLayout mLayoutMessageContentMessage;
        public final LinearLayout mLayoutMessageContentQuizz;
        public final LinearLayout mLayoutAvatar;
        public final LinearLayout mLayoutArrow;
        public final ImageView mBtnQuizz;
        public final ImageView mHandQuizz;
        /**
         * Reassigned on every bind; listeners read it at click time rather than capturing the
         * message when they are built.
         */
        public Message mMessage;

        public ViewHolder(View view) {
            super(view);
            mView = view;



            mSectionDate = view.findViewById(R.id.frag_msg_section_date);
            mContent = view.findViewById(R.id.frag_msg_content);
            mAudio = view.findViewById(R.id.frag_msg_audio);
            mWaveFormAudio = view.findViewById(R.id.frag_msg_waveform);
            mWaveFormTime = view.findViewById(R.id.frag_msg_waveTime);
            mPlayAudio = view.findViewById(R.id.frag_msg_playAudio);
            mVideo = view.findViewById(R.id.frag_msg_video);
            mVideoPlayer = view.findViewById(R.id.frag_msg_video_player);
            mVideoPlayButton = view.findViewById(R.id.frag_msg_video_play_button);

            mImage = view.findViewById(R.id.frag_msg_image);
            mImageAvatar = view.findViewById(R.id.frag_msg_avatar_img);
            mHeureMsg = view.findViewById(R.id.frag_msg_date);
            mFullname = view.findViewById(R.id.frag_msg_fullname);
            mAvatarRight = view.findViewById(R.id.frag_msg_avatar_right);
            mAvatarLeft = view.findViewById(R.id.frag_msg_avatar_left);
            mArrowRight = view.findViewById(R.id.frag_msg_img_arrow_right);
            mArrowLeft = view.findViewById(R.id.frag_msg_img_arrow_left);
            mLayoutMessageContent = view.findViewById(R.id.frag_msg_layout_content);
            mLayoutMessageContentMessage = view.findViewById(R.id.frag_msg_layout_message);
            mLayoutMessageContentQuizz = view.findViewById(R.id.frag_msg_layout_quizz);
            mLayoutMessage = view.findViewById(R.id.frag_msg_layout);
            mLayoutAvatar = view.findViewById(R.id.frag_msg_layout_avatar);
            mLayoutArrow = view.findViewById(R.id.frag_msg_layout_arrow);
            mLayoutMessageAvatar = view.findViewById(R.id.frag_msg_avatar);
            mBtnQuizz=view.findViewById(R.id.frag_msg_btn_quizz);
            mHandQuizz = view.findViewById(R.id.frag_msg_hand_quizz);
        }


    }
}
