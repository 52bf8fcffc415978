/*
 * Shows a list of events as RecyclerView rows built from fragment_evenement_item. Each row has a
 * title, a programme summary, channel and programme icons, a count of people going and an
 * invitation panel. When the event's programme has a start value, the summary and pictures come
 * from that programme; otherwise fixed drawables are used. Programme thumbnails load through
 * Picasso, and onLoadProgrammePicture puts the default picture back on failure. Row taps and the
 * delete, accept and decline buttons each forward the bound event to the OnEventListener.
 */
package com.belrivik.uptv.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.interfaces.OnEventListener;
import com.belrivik.uptvlib.bdd.web.content.Event;
import com.belrivik.uptvlib.util.ChainesIconUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EventViewAdapter extends RecyclerView.Adapter<EventViewAdapter.ViewHolder> {

    private final OnEventListener mListener;

    /**
     * Replaced by the list given to the constructor, which is kept by reference rather than
     * copied.
     */
    private ArrayList<Event> myEvents = new ArrayList<Event>();

    public EventViewAdapter(ArrayList<Event> events, OnEventListener listener) {
        myEvents = events;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_evenement_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The event at this position becomes the holder's current event, used both by the display
        // code and by the click handlers below.
        holder.mEvent = myEvents.get(position);

        holder.mProgTitle.setText(holder.mEvent.getTitle());
        // An empty start string selects the no-programme branch. The description is then cleared
        // and both icons are set from fixed drawables.
        if (!holder.mEvent.getProgram().getStart().equals("")) {
            // Builds the summary from the start hour, the category and the duration in minutes.
            // Example: getHeureDebut "20:50", category "Film" and duration 90 give "20:50 Film
            // 90min".
            String duree_min = String.valueOf(holder.mEvent.getProgram().getDuration()) + "min";
            String description = holder.mEvent.getProgram().getHeureDebut() + " " + holder.mEvent.getProgram().getCategory() + " " + duree_min;
            holder.mProgDesc.setText(description);

            // Only a non-null, non-empty thumbnail is loaded; otherwise, or if loading fails, the
            // default programme picture is shown.
            if ((holder.mEvent.getProgram().getThumbnail() != null) && (holder.mEvent.getProgram().getThumbnail().length() != 0)) {
                Picasso.with(holder.mIconeProg.getContext())
                        .load(holder.mEvent.getProgram().getThumbnail())
                        .into(holder.mIconeProg, new onLoadProgrammePicture(holder.mIconeProg));
            } else {
                // Cancelling first keeps a pending thumbnail from an earlier binding of this
                // recycled view from replacing the default picture.
                Picasso.with(holder.mIconeProg.getContext()).cancelRequest(holder.mIconeProg);
                holder.mIconeProg.setImageResource(R.drawable.carre_programme_defaut);
            }

            // A channel icon is looked up only when the channel has a non-empty id and a number
            // other than -1. Otherwise the group conversation icon is shown.
            if ((holder.mEvent.getProgram().getChannel().getId().length() != 0) &&
                    (holder.mEvent.getProgram().getChannel().getNumber() != -1)) {
                //Recuperer l'icone de la chaine
                try {
                    // Any exception from the lookup is printed, and the channel image keeps the
                    // drawable it already had.
                    int icon_channel = ChainesIconUtils.getIconDrawable(holder.mEvent.getProgram().getChannel().getNumber());
                    holder.mIconChannel.setImageResource(icon_channel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.mIconChannel.setImageResource(R.drawable.icone_conversation_groupe);
            }
        } else {
            // Clearing the text matters because holders are recycled and could otherwise keep an
            // earlier event's summary.
            holder.mProgDesc.setText("");
            holder.mIconeProg.setImageResource(R.drawable.icone_evenement_permanent);
            holder.mIconChannel.setImageResource(R.drawable.icone_conversation_groupe);
        }

        // The badge shows how many entries the event's going list holds, e.g. 3 for three
        // attendees.
        holder.mCounter.setText(String.valueOf(holder.mEvent.getGoing().size()));

        // A pending invitation shows the waiting panel, with the owner's first name and name
        // filled into frag_evt_owner_invite.
        if (holder.mEvent.isWaiting() == true) {
            holder.mLayoutWaiting.setVisibility(LinearLayout.VISIBLE);
            String recuIvite = holder.mLayoutWaiting.getResources().getString(R.string.frag_evt_owner_invite, holder.mEvent.getOwner().getFirstname() + " " + holder.mEvent.getOwner().getName());
            holder.mEventOwner.setText(recuIvite);
        } else {
            holder.mLayoutWaiting.setVisibility(LinearLayout.GONE);
        }

        // Each handler reads holder.mEvent at click time and does nothing when no listener was
        // given.
        holder.mLayoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onEventSelect(holder.mEvent, v);
                }
            }
        });

        holder.mBtnSuppr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onEventSuppr(holder.mEvent, v);
                }
            }
        });

        holder.mBtnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onEventAccept(holder.mEvent, v);
                }
            }
        });

        holder.mBtnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onEventDecline(holder.mEvent, v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return myEvents.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Every row uses the same view type, so RecyclerView can recycle any holder for any
        // position.
        return 1;

    }

    /**
     * Caches the row's child views once per inflation. mEvent is set on each bind and read by the
     * click handlers.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mIconChannel;
        public final TextView mProgTitle;
        public final TextView mProgDesc;
        public final TextView mCounter;
        public final ImageView mIconeProg;
        public final LinearLayout mLayoutContent;
        public final LinearLayout mSeparation;
        public final ImageButton mBtnSuppr;
        public final LinearLayout mLayoutWaiting;
        public final TextView mEventOwner;
        public final ImageButton mBtnAccept;
        public final ImageButton mBtnDecline;
        public final ImageView mSectionIconeChannel;
        public final TextView mSectionTitleChannel;
        public final LinearLayout mSectionLayout;
        public Event mEvent;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIconChannel = view.findViewById(R.id.frag_prog_icon_channel);
            mProgTitle = view.findViewById(R.id.frag_prog_title);
            mProgDesc = view.findViewById(R.id.frag_prog_descripton);
            mIconeProg = view.findViewById(R.id.frag_prog_icone_prog);
            mCounter = view.findViewById(R.id.badge_counter_text);
            mSectionIconeChannel = view.findViewById(R.id.frag_prog_section_icon_channel);
            mSectionTitleChannel = view.findViewById(R.id.frag_prog_section_title_channel);
            mSectionLayout = view.findViewById(R.id.frag_prog_section_layout);
            mSeparation = view.findViewById(R.id.frag_prog_separation);
            mLayoutContent = view.findViewById(R.id.frag_event_content);
            mBtnSuppr = view.findViewById(R.id.frag_event_buttonSuppr);
            mLayoutWaiting = view.findViewById(R.id.frag_event_waiting);
            mEventOwner = view.findViewById(R.id.frag_event_invited);
            mBtnAccept = view.findViewById(R.id.frag_event_buttonAccept);
            mBtnDecline = view.findViewById(R.id.frag_event_buttonDecline);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mProgTitle.getText() + "'";
        }
    }

    /**
     * Picasso callback tied to one ImageView; a successful load leaves the thumbnail in place.
     */
    private class onLoadProgrammePicture implements Callback {

        private ImageView icon;
        private int typeLoad;

        private onLoadProgrammePicture(ImageView img) {
            icon = img;
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
            // A failed load puts the default programme square into the view.
            icon.setImageResource(R.drawable.carre_programme_defaut);
        }
    }

}
