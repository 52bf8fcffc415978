/*
 * Lists friends as RecyclerView rows showing a name, an avatar, a status icon, an optional
 * selection checkbox and a waiting panel. Tapping a row flips the selected flag on the Friend
 * object itself and mirrors it in the checkbox before notifying the OnFriendListener, so the
 * caller's list carries the selection. The delete, accept and decline buttons forward the bound
 * friend unchanged.
 */
package com.belrivik.uptv.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.interfaces.OnFriendListener;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;
import com.belrivik.uptvlib.bdd.web.content.Friend;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FriendsViewAdapter extends RecyclerView.Adapter<FriendsViewAdapter.ViewHolder> {

    /**
     * Set once by the constructor; decides whether rows show the selection checkbox.
     */
    private boolean rowSelectable = false;
    private ArrayList<Friend> mFriends;
    private final OnFriendListener mListener;

    public FriendsViewAdapter(ArrayList<Friend> items, OnFriendListener listener, boolean rowSelectable) {
        mFriends = items;
        mListener = listener;
        this.rowSelectable = rowSelectable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_friends_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mFriend = mFriends.get(position);
        holder.mFullname.setText(holder.mFriend.getFullname());

        // A picture path of "default.png" means no uploaded avatar. In that case the pending load
        // is cancelled and the bundled icon shown, so a recycled row does not keep another
        // friend's picture.
        if (! holder.mFriend.getPicturePath().equals("default.png")) {
            String url = UptvWebBdd.getUrlAvatar() + holder.mFriend.getPicturePath();
            Picasso.with(holder.mAvatar.getContext()).load(url).into(holder.mAvatar);
        } else {
            Picasso.with(holder.mAvatar.getContext()).cancelRequest(holder.mAvatar);
            holder.mAvatar.setImageResource(R.drawable.icone_avatar);
        }

        // getIconState supplies a drawable resource id, which is resolved through the status
        // view's context.
        holder.mStatus.setImageDrawable(holder.mStatus.getContext().getDrawable(holder.mFriend.getIconState()));

        // INVISIBLE keeps the checkbox's space, so rows line up whether or not selection is
        // enabled.
        holder.mSelected.setVisibility(rowSelectable ? View.VISIBLE : View.INVISIBLE);
        holder.mSelected.setChecked(holder.mFriend.isSelected());
        // A friend who is selected when the row is bound gets a checked, disabled checkbox. The
        // enabled state is recomputed only on the next bind, not by the row click below.
        holder.mSelected.setEnabled(! holder.mFriend.isSelected());

        if (holder.mFriend.isWaiting()) {
            holder.mLayoutWaiting.setVisibility(LinearLayout.VISIBLE);
        } else {
            holder.mLayoutWaiting.setVisibility(LinearLayout.GONE);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is flipped before the listener runs, so onFriendSelect sees the new
                // value. Example: tapping an unselected friend makes it selected, the box turns
                // checked, and then the listener is called.
                holder.mFriend.setSelected(! holder.mFriend.isSelected());
                holder.mSelected.setChecked(holder.mFriend.isSelected());

                if (null != mListener) {
                    mListener.onFriendSelect(holder.mFriend,v);
                }
            }
        });

        holder.mBtnSuppr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onFriendSuppr(holder.mFriend,v);
                }
            }
        });

        holder.mBtnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onFriendAccept(holder.mFriend,v);
                }
            }
        });

        holder.mBtnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onFriendDecline(holder.mFriend,v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFriends.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mFullname;
        public final ImageView mAvatar;
        public final ImageView mStatus;
        public final CheckBox mSelected;
        public final ImageButton mBtnSuppr;
        public final LinearLayout mLayoutWaiting;
        public final ImageButton mBtnAccept;
        public final ImageButton mBtnDecline;

        /**
         * Reassigned on every bind. The click handlers read it when clicked, so they act on the
         * friend currently shown.
         */
        public Friend mFriend;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mFullname = view.findViewById(R.id.frag_conv_fullname);
            mStatus = view.findViewById(R.id.frag_conv_state);
            mAvatar = view.findViewById(R.id.frag_conv_avatar);
            mSelected = view.findViewById(R.id.checkBox);
            mBtnSuppr = view.findViewById(R.id.frag_event_buttonSuppr);
            mLayoutWaiting = view.findViewById(R.id.frag_event_waiting);
            mBtnAccept = view.findViewById(R.id.frag_event_buttonAccept);
            mBtnDecline = view.findViewById(R.id.frag_event_buttonDecline);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mFullname.getText() + "'";
        }
    }
}
