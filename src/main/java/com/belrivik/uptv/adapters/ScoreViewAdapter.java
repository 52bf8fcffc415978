/*
 * Displays a page of scores in a RecyclerView, one fragment_score_item row per Score, showing the
 * points, the user's full name and an avatar. The list passed to the constructor is kept by
 * reference and read by position at each bind. Avatar images are fetched with Glide from the
 * avatar base URL joined to each score's avatar path.
 */
package com.belrivik.uptv.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrivik.uptv.R;
import com.belrivik.uptvlib.bdd.web.UptvWebBdd;
import com.belrivik.uptvlib.bdd.web.content.Score;
import com.belrivik.uptvlib.util.DUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter pour la liste de scores
 */
public class ScoreViewAdapter extends RecyclerView.Adapter<ScoreViewAdapter.ViewHolder> {

    private final ArrayList<Score> pageScores;
    private String dateHistoryImage = DUtils.getCurrentFormatDate();

    public ScoreViewAdapter(ArrayList<Score> providedPageScores) {
        pageScores = providedPageScores;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_score_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        Context ctx = holder.mView.getContext();

        holder.mScore = pageScores.get(position);
        // Points are shown as the score followed by a fixed suffix, so a score of 42 reads as 42
        // points.
        holder.mContent.setText(holder.mScore.getScore() + " points");
        holder.mFullname.setText(holder.mScore.getUserfullname());

        // The avatar path is appended to the base avatar URL with no separator added, so any slash
        // between the two has to come from one of the values.
        String urlImage = UptvWebBdd.getUrlAvatar() + holder.mScore.getAvatarPath();

        // Signature changes on each bind so the avatar is always reloaded
        RequestOptions myOptions = new RequestOptions()
                .fitCenter()
                .signature(new ObjectKey(new Date()));

        // The context comes from the bound row's own view, and loading into mAvatar through Glide
        // replaces any earlier request on that recycled image view.
        Glide.with(ctx)
                .asBitmap()
                .load(urlImage)
                .apply(myOptions)
                .into(holder.mAvatar);
    }

    @Override
    public int getItemCount() {
        return pageScores.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mSectionDate;
        public final ImageView mAvatar;
        public final TextView mFullname;
        public final TextView mContent;
        public Score mScore;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mSectionDate = view.findViewById(R.id.frag_msg_section_date);
            mContent = view.findViewById(R.id.frag_msg_content);
            mFullname = view.findViewById(R.id.frag_msg_fullname);
            mAvatar = view.findViewById(R.id.frag_msg_avatar);
        }
    }
}
