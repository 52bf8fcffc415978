/*
 * Lists users in a RecyclerView with a full name, an avatar and an optional check box, and lets a
 * tap toggle each user's selection. Selection is stored on the User objects themselves, so it
 * survives view recycling and is read back into the check box at every bind. The avatar is loaded
 * through Picasso from the web avatar URL, or taken from a bundled icon for the default picture.
 * Each tap is passed to the optional OnUserListener after the state has changed.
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
import com.belrivik.uptv.interfaces.OnUserListener;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;
import com.belrivik.uptvlib.bdd.web.content.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * {@linkplain RecyclerView.Adapter Adapter} that can display a {@link com.belrivik.uptvlib.bdd.web.content.User} and makes a call to the
 * specified {@link OnUserListener}.
 * Pour lister des utilisateurs.
 */
public class UsersViewAdapter extends RecyclerView.Adapter<UsersViewAdapter.ViewHolder> {

    private final OnUserListener mListener;
    /**
     * When false, the check box is hidden but rows still toggle selection when tapped.
     */
    private boolean rowSelectable = false;

    /**
     * Kept by reference, so selection changes made through the rows are visible to whoever passed
     * the list in.
     */
    private ArrayList<User> users;

    public UsersViewAdapter(ArrayList<User> users, OnUserListener listener, boolean selectable) {
        this.users = users;
        mListener = listener;
        rowSelectable = selectable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_users_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mUser = users.get(position);
        // The name is the first name, a space, then the last name, so A and B give A B.
        holder.mFullname.setText(holder.mUser.getFirstname() + " " + holder.mUser.getName());
        // A path of exactly "default.png" means no uploaded picture, so no network load is made
        // for it and the bundled avatar icon is shown.
        if (!holder.mUser.getPicture_path().equals("default.png")) {
            String urlImage = UptvWebBdd.getUrlAvatar() + holder.mUser.getPicture_path();
            Picasso.with(holder.mAvatar.getContext())
                    .load(urlImage)
                    .into(holder.mAvatar);
        } else {
            // The holder may be recycled, so a load started for an earlier user could finish later
            // and replace the default icon; cancelling it first prevents that.
            Picasso.with(holder.mAvatar.getContext()).cancelRequest(holder.mAvatar);
            holder.mAvatar.setImageResource(R.drawable.icone_avatar);
        }

        // INVISIBLE rather than GONE keeps the box's space, so the row layout is the same whether
        // or not selection is enabled.
        holder.mSelected.setVisibility(rowSelectable ? View.VISIBLE : View.INVISIBLE);
        holder.mSelected.setChecked(holder.mUser.isSelected());

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag on the model first and then syncs the check box, so the listener
                // sees the new state. A null listener just skips the notification.
                holder.mUser.setSelected(!holder.mUser.isSelected());
                holder.mSelected.setChecked(holder.mUser.isSelected());
                if (null != mListener) {
                    mListener.onUserSelect(holder.mUser, v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mFullname;
        public final ImageView mStatus;
        public final ImageView mAvatar;
        public final CheckBox mSelected;
        public final ImageButton mBtnSuppr;
        public final LinearLayout mLayoutWaiting;
        public final ImageButton mBtnAccept;
        public final ImageButton mBtnDecline;
        public User mUser;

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

        /**
         * Adds the shown full name, in single quotes, after the default holder description.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + mFullname.getText() + "'";
        }

    }
}
