/*
 * Shows a growing list of quiz items in a RecyclerView, with each row inflated from
 * list_item_quizz to show a number and a question. The adapter owns an append-only list that is
 * filled through addObjects, and each row is bound from that list by its position. Taps on a row's
 * table layout go to the callback given at construction, along with the row view, its position and
 * its item.
 */
package com.belrivik.uptv.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.framework.QuizzItem;

import java.util.ArrayList;
import java.util.List;

public class QuizzViewAdapter extends RecyclerView.Adapter<QuizzViewAdapter.ContentViewHolder> {
    /**
     * Starts empty and only grows, because addObjects appends and nothing in this class removes
     * entries.
     */
    List<QuizzItem> contents = new ArrayList<>();
    RecyclerViewAdapterCallBack callback;
    Context ctx;

    public QuizzViewAdapter(RecyclerViewAdapterCallBack listener, Context con) {
        callback = listener;
        ctx = con;
    }
    public void addObjects(List<QuizzItem> listToAdd){
        contents.addAll(listToAdd);
        // The appended range is not tracked, so a full refresh is requested; without it the new
        // rows would not appear.
        super.notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return contents.size();
    }
    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_quizz, parent, false);
        return new ContentViewHolder(view, callback);
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position) {
        holder.bind(contents.get(position), ctx, position);
    }

    public interface RecyclerViewAdapterCallBack {
        void onRecyclerViewElementClicked(View v, int position, QuizzItem item);
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        private RecyclerViewAdapterCallBack callback;
        private QuizzItem anQuizzItem;
        TableLayout tbl;
        TextView tv_numero, tv_question;

        public ContentViewHolder(View itemView, RecyclerViewAdapterCallBack btnListener) {
            super(itemView);
            callback = btnListener;
            tv_numero = itemView.findViewById(R.id.list_item_numero);
            tv_question = itemView.findViewById(R.id.list_item_question);
            tbl = itemView.findViewById(R.id.list_item_table);
        }

        public void bind(final QuizzItem item, Context ctx, final int position) {
            this.anQuizzItem = item;
            // The listener is replaced on every bind, so a recycled holder reports the item and
            // position it was last bound with. That position is the value at bind time and is not
            // updated if rows shift without a rebind.
            tbl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onRecyclerViewElementClicked(itemView, position, anQuizzItem);
                }
            });
            tv_numero.setText(item.getNumero());
            tv_question.setText(item.getItem());
        }

        @Override
        public void onClick(View v) {
        }
    }
}
