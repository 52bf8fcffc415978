/*
 * Renders a page of chat messages as RecyclerView rows, inflating one fragment_conversation_item
 * per message. onBindViewHolder reads the message at the bound position and the one before it. It
 * shows a date header only where the formatted day changes, and hides the avatar block for
 * consecutive messages from one sender on the same day. The viewing user's uid picks the bubble
 * side, the colour and the avatar source, and pictures are fetched through Picasso. Row clicks go
 * to the OnMessageListener with the message bound at that moment.
 */
package com.belrivik.uptv.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.interfaces.OnMessageListener;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;
import com.belrivik.uptvlib.bdd.web.content.Friend;
import com.belrivik.uptvlib.bdd.web.content.Message;
import com.belrivik.uptvlib.bdd.web.content.User;
import com.belrivik.uptvlib.util.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ConversationViewAdapter_origin extends RecyclerView.Adapter<ConversationViewAdapter_origin.ViewHolder> {

    /**
     * Held by reference, not copied, so the caller's later edits to the list appear on the next
     * bind. Index order is the display order and drives the neighbour comparisons.
     */
    private final ArrayList<Message> pageMessages;
    /**
     * The viewing account. Its uid decides whether a message is its own, and its friend list
     * supplies avatars for other senders.
     */
    private final User user;
    /**
     * May be null; the click handler checks before calling it.
     */
    private final OnMessageListener mListener;

    public ConversationViewAdapter_origin(User user, ArrayList<Message> pageMessages, OnMessageListener listener) {
        this.pageMessages = pageMessages;
        this.user = user;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_conversation_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        Context ctx = holder.mView.getContext();
        holder.mMessage = pageMessages.get(position);
        String senderId;
        String senderIdSuiv;
        String senderIdPrev;
        String mDateMessageSectionSuiv;
        String mDateMessageSectionPrev;
        String mDateMessageSection;
        mDateMessageSectionSuiv = "";
        mDateMessageSectionPrev = "";
        senderIdSuiv = "";
        senderIdPrev = "";

        senderId = holder.mMessage.getSender().getId();
        // Each message's date is reduced to a section label by StringUtils, and rows are grouped
        // by comparing these labels rather than raw dates.
        mDateMessageSection = StringUtils.formatDateMessageSection(holder.mMessage.getDate());

        // The first and last rows have only one neighbour, so these branches avoid reading index
        // -1 or index size. With a single message the first branch runs and every neighbour value
        // stays empty.
        if (position == 0) {

            if (getItemCount() > 1)
                mDateMessageSectionSuiv = StringUtils.formatDateMessageSection(pageMessages.get(position+1).getDate());
            if (getItemCount() > 1)
                senderIdSuiv = pageMessages.get(position+1).getSender().getId();

        } else if (position == (getItemCount()-1)){

            if (getItemCount() > 1)
                mDateMessageSectionPrev = StringUtils.formatDateMessageSection(pageMessages.get(position-1).getDate());
            if (getItemCount() > 1)
                senderIdPrev = pageMessages.get(position-1).getSender().getId();

        } else {

            if (getItemCount() > 1)
                mDateMessageSectionSuiv = StringUtils.formatDateMessageSection(pageMessages.get(position+1).getDate());
            if (getItemCount() > 1)
                senderIdSuiv = pageMessages.get(position+1).getSender().getId();
            if (getItemCount() > 1)
                mDateMessageSectionPrev = StringUtils.formatDateMessageSection(pageMessages.get(position-1).getDate());
            if (getItemCount() > 1)
                senderIdPrev = pageMessages.get(position-1).getSender().getId();
        }

        // The header appears when the label differs from the previous row's. Example: messages
        // dated Mon, Mon, Tue show headers on rows 0 and 2 only, since row 0 compares against an
        // empty previous label.
        if (mDateMessageSection.equals(mDateMessageSectionPrev))
            holder.mSectionDate.setVisibility(View.GONE);
        else {
            holder.mSectionDate.setVisibility(View.VISIBLE);
            holder.mSectionDate.setText(mDateMessageSection);
        }

        // Runs after the header visibility is set because it reads it back. A message from the
        // same sender as the previous row hides its avatar block unless a new day header starts
        // there. Example: alice, alice, bob on one day gives avatar, none, avatar.
        if (senderId.equals(senderIdPrev) && holder.mSectionDate.getVisibility() != View.VISIBLE)
            holder.mLayoutAvatar.setVisibility(View.GONE);
        else
            holder.mLayoutAvatar.setVisibility(View.VISIBLE);

        // Messages from others are right-aligned and green. Their sender is matched by id against
        // the user's friends for the avatar; a sender who is no friend keeps the default avatar.
        if (!user.getUid().equals(senderId)) {

            // Cancels any pending load for this recycled view before putting the default avatar,
            // so a picture requested for an earlier row cannot land here later.
            Picasso.with(ctx).cancelRequest(holder.mAvatarRight);
            holder.mAvatarRight.setImageResource(R.drawable.avatar_550x550px);
            // The loop stops at the first friend with a matching id.
            for (Friend fr : user.getFriends()) {
                if (senderId.equals(fr.getId())) {
                    // A "default.png" path skips the network load, so the default avatar stays.
                    if (!fr.getPicturePath().equals("default.png")) {
                        String url = UptvWebBdd.getUrlAvatar() + fr.getPicturePath();
                        Picasso.with(ctx).load(url).into(holder.mAvatarRight);
                    }
                    break;
                }
            }
            holder.mAvatarLeft.setVisibility(View.GONE);
            holder.mAvatarRight.setVisibility(View.VISIBLE);

            // Setting a background drawable can replace the view's padding with the drawable's
            // own. The current padding is therefore saved here and put back after the green bubble
            // is set.
            int right = holder.mLayoutMessageContent.getPaddingRight();
            int left = holder.mLayoutMessageContent.getPaddingLeft();
            int top = holder.mLayoutMessageContent.getPaddingTop();
            int bottom = holder.mLayoutMessageContent.getPaddingBottom();

            holder.mLayoutMessageContent.setBackground(ctx.getDrawable(R.drawable.chat_bulle_green));
            holder.mLayoutMessageContent.setPadding(left, top, right, bottom);
            holder.mFullname.setTextColor(ctx.getResources().getColor(R.color.background_uptv_green));

            holder.mLayoutAvatar.setGravity(Gravity.RIGHT);
            holder.mLayoutMessage.setGravity(Gravity.RIGHT);
            holder.mLayoutArrow.setGravity(Gravity.RIGHT);
            holder.mArrowLeft.setVisibility(View.GONE);
            holder.mArrowRight.setVisibility(View.VISIBLE);
        } else {
            // The user's own message shows their picture on the left with the blue bubble. Padding
            // is preserved the same way as in the other branch.
            String url = UptvWebBdd.getUrlAvatar() + user.getPicture_path();
            Picasso.with(ctx).load(url).into(holder.mAvatarLeft);
            holder.mAvatarLeft.setVisibility(View.VISIBLE);
            holder.mAvatarRight.setVisibility(View.GONE);

            int right = holder.mLayoutMessageContent.getPaddingRight();
            int left = holder.mLayoutMessageContent.getPaddingLeft();
            int top = holder.mLayoutMessageContent.getPaddingTop();
            int bottom = holder.mLayoutMessageContent.getPaddingBottom();

            holder.mLayoutMessageContent.setBackground(ctx.getDrawable(R.drawable.chat_bulle_blue));
            holder.mLayoutMessageContent.setPadding(left, top, right, bottom);
            holder.mFullname.setTextColor(ctx.getResources().getColor(R.color.background_uptv_blue));

            holder.mLayoutAvatar.setGravity(Gravity.LEFT);
            holder.mLayoutMessage.setGravity(Gravity.LEFT);
            holder.mLayoutArrow.setGravity(Gravity.LEFT);
            holder.mArrowLeft.setVisibility(View.VISIBLE);
            holder.mArrowRight.setVisibility(View.GONE);
        }

        holder.mContent.setText(holder.mMessage.getContent());
        // An attached image is loaded from the base URL plus getUrlImage(1). Rows without an image
        // collapse the image view.
        if (holder.mMessage.hasImage()) {
            String url = UptvWebBdd.getUrl() + holder.mMessage.getUrlImage(1);
            Picasso.with(ctx).load(url).into(holder.mImage);
            holder.mImage.setVisibility(View.VISIBLE);
        } else {
            holder.mImage.setVisibility(View.GONE);
        }

        // Time and sender name are set for both kinds of message; the name colour was already
        // chosen above.
        holder.mHeureMsg.setText(StringUtils.formateHeureMessage(holder.mMessage.getDate()));
        holder.mFullname.setText(holder.mMessage.getSender().getFullname());

        // The listener reads holder.mMessage when the click happens, so it reports whatever
        // message the holder is bound to at that point.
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
        return pageMessages.size();
    }

    /**
     * Looks up each child view of the row layout once at creation, so binds only set content.
     * mMessage is reassigned on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mSectionDate;
        public final TextView mHeureMsg;
        public final TextView mContent;
        public final ImageView mImage;
        public final ImageView mAvatarLeft;
        public final ImageView mAvatarRight;
        public final LinearLayout mLayoutMessage;
        public final LinearLayout mLayoutAvatar;
        public final LinearLayout mLayoutArrow;
        public final LinearLayout mLayoutMessageContent;
        public final TextView mFullname;
        public final ImageView mArrowLeft;
        public final ImageView mArrowRight;
        public Message mMessage;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mSectionDate = view.findViewById(R.id.frag_msg_section_date);
            mContent = view.findViewById(R.id.frag_msg_content);
            mImage = view.findViewById(R.id.frag_msg_image);
            mHeureMsg = view.findViewById(R.id.frag_msg_date);
            mFullname = view.findViewById(R.id.frag_msg_fullname);
            mAvatarRight = view.findViewById(R.id.frag_msg_avatar_right);
            mAvatarLeft = view.findViewById(R.id.frag_msg_avatar_left);
            mArrowRight = view.findViewById(R.id.frag_msg_img_arrow_right);
            mArrowLeft = view.findViewById(R.id.frag_msg_img_arrow_left);
            mLayoutMessageContent = view.findViewById(R.id.frag_msg_layout_content);
            mLayoutMessage = view.findViewById(R.id.frag_msg_layout);
            mLayoutAvatar = view.findViewById(R.id.frag_msg_layout_avatar);
            mLayoutArrow = view.findViewById(R.id.frag_msg_layout_arrow);

        }
    }
}
