/*
 * Fills the description tab of a programme's detail screen from the programme held by the host
 * ProgrammeDetailActivity: title, start date, category and sub-category, duration, directors and
 * actors. The data is read once in onCreateView, so a different selection shows only when the view
 * is rebuilt.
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
import com.belrivik.uptvlib.util.StringUtils;

public class ProgrammeDetailFragment_description extends Fragment {

    RelativeLayout animLoadingIcone;
    Program programmeSelected = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_programme_detail_description, container, false);

        // Relies on a ProgrammeDetailActivity host whose selected programme is already set.
        programmeSelected = ((ProgrammeDetailActivity) getActivity()).getSelectedProgramme();

        // on recupere tous les composants graphiques
        TextView txtTitle = view.findViewById(R.id.frag_prog_detail_desc_title);
        TextView txtDate = view.findViewById(R.id.frag_prog_detail_desc_date);
        TextView txtCategorie = view.findViewById(R.id.frag_prog_detail_desc_categorie);
        TextView txtDuree = view.findViewById(R.id.frag_prog_detail_desc_duree);
        TextView txtDirectors = view.findViewById(R.id.frag_prog_detail_desc_directors);
        TextView txtActors = view.findViewById(R.id.frag_prog_detail_desc_actors);

        // on affecte les elements aux différents composants
        txtTitle.setText(programmeSelected.getTitle());

        txtDate.setText(StringUtils.formatDateMessageSection(programmeSelected.getStart()));

        // Category and sub-category are joined with " - ", for example "Film - Drame".
        String categ = programmeSelected.getCategory() + " - " + programmeSelected.getSubCategory();
        txtCategorie.setText(categ);

        // The duration is shown as the programme gives it, followed by " min".
        txtDuree.setText("Durée " + programmeSelected.getDuration()+" min");

        String strRealisateur = "De ";
        // Removes square, round and curly brackets from the printed form of the directors. For
        // example, a list printing as [A, B] gives "De A, B".
        strRealisateur += programmeSelected.getDirectors().toString().replaceAll("[\\[\\](){}]", "");
        txtDirectors.setText(strRealisateur);

        String strActors = "Avec ";
        // Actors are cleaned the same way and prefixed with "Avec ".
        strActors += programmeSelected.getActors().toString().replaceAll("[\\[\\](){}]", "");
        txtActors.setText(strActors);

        return view;
    }
}
