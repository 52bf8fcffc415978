/*
 * Shows the user's message threads as RecyclerView rows, one per entry of user.getThreads(), with
 * the row count read from the same list. Each bind first finds the other participant's id, then
 * resets the row's status, avatar and counter. It then fills the row from the thread for a group,
 * or from the matching entry of user.getFriends() for a one-to-one thread. Clicks on the row body
 * or on the delete button hand the thread bound at click time to the listener.
 */
package com.belrivik.uptv.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.interfaces.OnMailBoxListener;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;
import com.belrivik.uptvlib.bdd.web.content.Friend;
import com.belrivik.uptvlib.bdd.web.content.User;
import com.belrivik.uptvlib.util.StringUtils;
import com.squareup.picasso.Picasso;

public class MailBoxViewAdapter extends RecyclerView.Adapter<MailBoxViewAdapter.ViewHolder> {
    /**
     * Gives the threads, the friend list and the uid used to tell the current user apart from
     * other participants.
     */
    private final User user;
    /**
     * May be null; both click handlers then do nothing.
     */
    private final OnMailBoxListener mListener;

    public MailBoxViewAdapter(User user, OnMailBoxListener listener) {
        this.user = user;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_mailbox_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored on the holder so the click handlers set below read whichever thread the row shows
        // when it is clicked, even after recycling.
        holder.mConversation = user.getThreads().get(position);

        // Stays empty when every participant is the current user. Then no friend matches, and the
        // row keeps only what the thread itself gives.
        String idFriend = "";
        // Takes the first participant whose id differs from the user's uid: participants [me, A,
        // B] give A. A group thread also gets an id here, but only its status icon uses it.
        for( String part : holder.mConversation.getParticipants()) {
            if( !part.equals(user.getUid())) {
                idFriend = part;
                break;
            }
        }

        // The date, and a group's name, icon and count, come from the thread. A one-to-one row has
        // no name, the default avatar and no status until its participant is found among friends.
        holder.mLastDate.setText(StringUtils.getLastDate(holder.mConversation.getLastMessageDate()));
        // Holders are recycled, so the previous thread's status icon must be cleared here or it
        // would show on a row with no matching friend.
        holder.mStatus.setImageDrawable(null);
        // Stops a Picasso load still pending for an earlier thread, which could otherwise land in
        // this row after the default or group image is set.
        Picasso.with(holder.mAvatar.getContext()).cancelRequest(holder.mAvatar);

        // A non-empty thread name marks a group. The badge shows the participant count including
        // the user, so three participants show "3".
        if( holder.mConversation.getThreadName().length() > 0 ) {
            holder.mFullname.setText(holder.mConversation.getThreadName());
            holder.mAvatar.setImageResource(R.drawable.icone_conversation_groupe);
            holder.mRoundCounter.setVisibility(View.VISIBLE);
            holder.mCounter.setText( String.valueOf(holder.mConversation.getParticipants().size()) );
        }
        else {
            // The badge is hidden rather than left with a count from a recycled group row.
            holder.mRoundCounter.setVisibility(View.GONE);
            holder.mFullname.setText("");
            holder.mAvatar.setImageResource(R.drawable.avatar_550x550px);
        }

        // Only a participant found in the friend list gets the name, avatar and status filled in.
        for( Friend friend : user.getFriends() ) {
            if( idFriend.equals(friend.getId())) {
                // Group rows keep the thread name and group icon; only the status icon below comes
                // from the friend.
                if( holder.mConversation.getThreadName().length() == 0 ) {
                    holder.mFullname.setText(friend.getFullname());
                    // For "default.png" no load is started, so the default avatar stays.
                    if (!friend.getPicturePath().equals("default.png")) {
                        // The avatar URL is the base from UptvWebBdd.getUrlAvatar() followed by
                        // the friend's picture path.
                        String path = UptvWebBdd.getUrlAvatar() + friend.getPicturePath();
                        Picasso.with(holder.mAvatar.getContext()).load(path).into(holder.mAvatar);
                    }
                }

                // getIconState() is used as a drawable resource id. Context.getDrawable(int) needs
                // API level 21 or later.
                holder.mStatus.setImageDrawable(holder.mStatus.getContext().getDrawable(friend.getIconState()));
            }
        }

        holder.mLayoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onConversationSelect(holder.mConversation, v);
                }
            }
        });

        holder.mBtnSuppr.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onConversationSuppr(holder.mConversation, v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return user.getThreads().size();
    }

    /**
     * Looks up the row's views once per inflated layout so each bind only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mFullname;
        public final TextView mCounter;
        public final TextView mLastDate;
        public final ImageView mStatus;
        public final ImageView mAvatar;
        public final ImageButton mBtnSuppr;
        public final RelativeLayout mRoundCounter;
        public final LinearLayout mLayoutContent;
        /**
         * Fully qualified because this Thread type would otherwise clash with java.lang.Thread.
         */
        public com.belrivik.uptvlib.bdd.web.content.Thread mConversation;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mFullname = view.findViewById(R.id.frag_conv_fullname);
            mLastDate = view.findViewById(R.id.frag_conv_lastdate);
            mStatus = view.findViewById(R.id.frag_conv_state);
            mAvatar = view.findViewById(R.id.frag_conv_avatar);
            mCounter = view.findViewById(R.id.badge_counter_text);
            mRoundCounter = view.findViewById(R.id.badge_round_counter);
            mLayoutContent = view.findViewById(R.id.frag_mailbox_content);
            mBtnSuppr = view.findViewById(R.id.frag_conv_buttonSuppr);
        }

        @Override
        public String toString() {
            // Adds the shown date text to the default description, for logging.
            return super.toString() + " '" + mLastDate.getText() + "'";
        }
    }
}
