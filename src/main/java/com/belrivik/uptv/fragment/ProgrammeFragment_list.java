/*
 * Shows one page of programmes as a single-column vertical list. newInstance stores a copy of the
 * given list and the item layout id in fields. When the view is created, the fragment shows the
 * empty-text view for a null or empty list and otherwise fills the RecyclerView. The host activity
 * must implement ProgrammeFragment.OnProgrammeSelectListener; it is passed to ProgramViewAdapter
 * so taps on items reach it.
 */
package com.belrivik.uptv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.adapters.ProgramViewAdapter;
import com.belrivik.uptv.framework.AbstractUpTvFragment;
import com.belrivik.uptvlib.bdd.web.content.Program;

import java.util.ArrayList;

public class ProgrammeFragment_list extends AbstractUpTvFragment {

    /**
     * A copy of the list passed in; stays null when newInstance received null.
     */
    ArrayList<Program>  listProgrammes;
    private int mLayoutItem;
    private ProgrammeFragment.OnProgrammeSelectListener mListener;
    private RecyclerView recyclerView;

    public static ProgrammeFragment_list newInstance(ArrayList<Program> liste, int layoutItem) {
        ProgrammeFragment_list fragment = new ProgrammeFragment_list();
        // The list is kept only in fields, not in the fragment's arguments.
        fragment.setlistProgrammes(liste, layoutItem);
        return fragment;
    }

    public ProgrammeFragment_list() {
    }

    public void setlistProgrammes(ArrayList<Program> liste, int layoutItem) {
        mLayoutItem = layoutItem;
        // A null list leaves listProgrammes unchanged, so the view shows the empty state.
        if (liste != null)
            listProgrammes = new ArrayList<>(liste);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        initListProgrammes(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the listener throws, so a missing interface shows up when
        // the fragment is attached.
        if (context instanceof ProgrammeFragment.OnProgrammeSelectListener) {
            mListener = (ProgrammeFragment.OnProgrammeSelectListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnProgrammeSelectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached host.
        mListener = null;
    }

    public void initListProgrammes(View rootView) {
        recyclerView = rootView.findViewById(R.id.prg_list);
        TextView search_list_empty = rootView.findViewById(R.id.search_list_empty);
        // With no programmes the RecyclerView is left without adapter or layout manager, and only
        // the empty-text view shows.
        if (listProgrammes == null || listProgrammes.size() == 0) {
            search_list_empty.setVisibility(View.VISIBLE);
        } else {
            search_list_empty.setVisibility(View.GONE);
            populateListProgrammes();
        }
    }

    public void populateListProgrammes() {
        recyclerView.setAdapter(new ProgramViewAdapter(listProgrammes, mListener, mLayoutItem));
        // A vertical LinearLayoutManager gives one item per row, with no extra spacing decoration.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public interface OnProgrammeSelectListener {
        void onProgrammeSelect(Program program);
    }
}
