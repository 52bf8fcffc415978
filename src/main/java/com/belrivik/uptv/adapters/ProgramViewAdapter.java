/*
 * Binds a list of Program objects to RecyclerView rows inflated from a layout id given by the
 * caller. Each row gets the title, a line made of start time, category and duration, a Picasso
 * thumbnail or a default square, and the channel icon. Only when the layout is
 * list_item_programme_list does a bind compare the row's channel with the row above, showing a
 * channel header or a separator. A click passes the row's programme to the listener.
 */
package com.belrivik.uptv.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.fragment.ProgrammeFragment;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.util.ChainesIconUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProgramViewAdapter extends RecyclerView.Adapter<ProgramViewAdapter.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list object itself, so later
     * changes to that list show up here.
     */
    private ArrayList<Program> programmes = new ArrayList<>();
    private final ProgrammeFragment.OnProgrammeSelectListener mListener;
    /**
     * Channel number of the last row given a section header; -1 until one is shown.
     */
    private int lastChannel = -1;
    /**
     * Layout resource for every row, and also the switch that turns channel headers on.
     */
    private final int mLayoutItem;

    public ProgramViewAdapter(ArrayList<Program> m_programmes, ProgrammeFragment.OnProgrammeSelectListener listener, int layoutItem) {
        programmes = m_programmes;
        mListener = listener;
        mLayoutItem = layoutItem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutItem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mProgramme = programmes.get(position);
        holder.mProgTitle.setText(holder.mProgramme.getTitle());

        // Start time "20:50", category "Film" and duration 90 give "20:50 Film 90min".
        String duration =   holder.mProgramme.getDuration() + "min";
        String info =   holder.mProgramme.getHeureDebut() + " " +
                        holder.mProgramme.getCategory() + " " +
                        duration;
        holder.mProgDesc.setText(info);

        // An empty thumbnail starts no load and shows the default programme square.
        if( holder.mProgramme.getThumbnail().length() > 0 ) {
            // The callback swaps in the default square if the load fails.
            Picasso.with(holder.mIconeProg.getContext()).load(holder.mProgramme.getThumbnail()).into(holder.mIconeProg, new onLoadProgrammePicture(holder.mIconeProg));
        } else {
            // Cancelling first keeps an earlier load for this recycled view from replacing the
            // default square.
            Picasso.with(holder.mIconeProg.getContext()).cancelRequest(holder.mIconeProg);
            holder.mIconeProg.setImageResource(R.drawable.carre_programme_defaut);
        }
        holder.mIconChannel.setImageResource(ChainesIconUtils.getIconDrawable( holder.mProgramme.getChannel().getNumber()));

        int currentChannel = holder.mProgramme.getChannel().getNumber();
        if( mLayoutItem == R.layout.list_item_programme_list ) {
            // At position 0 previousChannel ends up as either -1 or a lastChannel different from
            // the current channel, so row 0 always gets a header unless its channel number is -1.
            // Later positions take the previous item's channel in both branches, so channels 1, 1,
            // 2 give headers on rows 0 and 2 and a separator on row 1.
            boolean first = lastChannel != -1 && currentChannel <= lastChannel;
            int previousChannel = position == 0 ? lastChannel : programmes.get(position - 1).getChannel().getNumber();
            if(first) previousChannel = position == 0 ? -1 : programmes.get(position - 1).getChannel().getNumber();
            if (previousChannel != currentChannel) {
                // Header and separator are shown one at a time, so a row never shows both.
                holder.mSectionLayout.setVisibility(View.VISIBLE);
                holder.mSeparation.setVisibility(View.GONE);

                //affichage de la chaine correspondante
                holder.mSectionIconeChannel.setImageResource(ChainesIconUtils.getIconDrawable(holder.mProgramme.getChannel().getNumber()));
                holder.mSectionTitleChannel.setText(holder.mProgramme.getChannel().getName());
                lastChannel = holder.mProgramme.getChannel().getNumber();
            }
            else{
                holder.mSectionLayout.setVisibility(View.GONE);
                holder.mSeparation.setVisibility(View.VISIBLE);
            }
        }

        // Reads holder.mProgramme when clicked, so a recycled row reports the programme it
        // currently shows.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onProgrammeSelect(holder.mProgramme, v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return programmes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every row uses mLayoutItem.
        return 1;
    }

    /**
     * The section views are only used when the layout is list_item_programme_list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView mProgTitle;
        public final TextView mProgDesc;
        public final ImageView mIconeProg;
        public final ImageView mIconChannel;
        public final ImageView mSectionIconeChannel;
        public final TextView mSectionTitleChannel;
        public final LinearLayout mSectionLayout;
        public final LinearLayout mSeparation;

        public Program mProgramme;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIconChannel = view.findViewById(R.id.frag_prog_icon_channel);
            mProgTitle = view.findViewById(R.id.frag_prog_title);
            mProgDesc  = view.findViewById(R.id.frag_prog_descripton);
            mIconeProg = view.findViewById(R.id.frag_prog_icone_prog);
            mSectionIconeChannel = view.findViewById(R.id.frag_prog_section_icon_channel);
            mSectionTitleChannel = view.findViewById(R.id.frag_prog_section_title_channel);
            mSectionLayout = view.findViewById(R.id.frag_prog_section_layout);
            mSeparation = view.findViewById(R.id.frag_prog_separation);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mProgTitle.getText() + "'";
        }
    }

    /**
     * Picasso calls this after a thumbnail load. Success sets again the drawable already in the
     * view, and failure puts back the default programme square.
     */
    private class onLoadProgrammePicture implements Callback {
        private ImageView icon;
        private int typeLoad;

        private onLoadProgrammePicture(ImageView icon) {
            this.icon = icon;
        }

        @Override
        public void onSuccess() {
            icon.setImageDrawable(icon.getDrawable());
        }

        @Override
        public void onError() {
            icon.setImageResource(R.drawable.carre_programme_defaut);
        }
    }

}
