/*
 * Shows the critique text of the programme selected in the host ProgrammeDetailActivity, read once
 * when the view is built.
 */
package com.belrivik.uptv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.activity.ProgrammeDetailActivity;
import com.belrivik.uptvlib.bdd.web.content.Program;

public class ProgrammeDetailFragment_critique extends Fragment{

    TextView txtCritique;
    RelativeLayout animLoadingIcone;

    Program programmeSelected = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_programme_detail_critique,
                container,
                false
        );

        // The fragment works only inside ProgrammeDetailActivity, whose selected programme must be
        // set before this view is created.
        programmeSelected = ((ProgrammeDetailActivity)getActivity()).getSelectedProgramme();

        // on recupere tous les composants graphiques
        txtCritique = view.findViewById(R.id.frag_prog_detail_critique_text);
        txtCritique.setText(programmeSelected.getCritique());

        return view ;
    }
}
