/*
 * Pager with three tabs built from mListProgrammes: what is playing at the pager's date, the
 * evening programmes, and the programme that follows each evening one. Each list is sorted with
 * ComparatorOrder, and the tab titles come from string resources.
 */
package com.belrivik.uptv.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrivik.uptv.R;
import com.belrivik.uptv.fragment.ProgrammeFragment_list;
import com.belrivik.uptv.framework.ComparatorOrder;
import com.belrivik.uptvlib.bdd.web.content.Program;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ProgrammeDatePagerAdapter extends ProgrammePagerAdapter {

    public ProgrammeDatePagerAdapter(Context context, FragmentManager fragmentManager, ArrayList<Program> listProgrammes, Date date) {
        super(context, fragmentManager, listProgrammes, date);
    }

    @Override
    public Fragment getItem(int position) {
        if( getRegisteredFragment(position) == null ) {
            // Positions past 2 fall through to registeredFragments.get, which gives null when
            // nothing is registered there.
            switch (position) {

                case 0:
                    return ProgrammeFragment_list.newInstance( getFilterNowProgram(mListProgrammes), R.layout.list_item_programme_date);
                case 1:
                    return ProgrammeFragment_list.newInstance(getFilterCeSoirProgram(mListProgrammes), R.layout.list_item_programme_date);
                case 2:
                    return ProgrammeFragment_list.newInstance(getFilter2iemePartieProgram(mListProgrammes), R.layout.list_item_programme_date);
                default:
                    break;
            }
        }
        return registeredFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getResources().getString(R.string.fragment_programme_tab_moment);
            case 1:
                return mContext.getResources().getString(R.string.fragment_programme_tab_soiree);
            case 2:
                return mContext.getResources().getString(R.string.fragment_programme_tab_deuxieme_partie);
            default:
                return "Tab " + position;
        }
    }

    public ArrayList<Program> getFilterNowProgram(ArrayList<Program> fullList) {

        ArrayList<Program> partList = new ArrayList<>();
        for( Program prog : fullList ) {
            // Checks against the pager's date, so reFilterData with a new date changes this tab.
            if( prog.isPlaying(mDateProgrammes) ) {
                partList.add(prog);
            }
        }
        Collections.sort(partList, new ComparatorOrder());
        return partList;
    }

    public ArrayList<Program> getFilterCeSoirProgram(ArrayList<Program> fullList) {

        ArrayList<Program> partList = new ArrayList<>();
        for( Program prog : fullList ) {
            if( prog.isEvening() ) {
                partList.add(prog);
            }
        }
        Collections.sort(partList, new ComparatorOrder());
        return partList;
    }

    public ArrayList<Program> getFilter2iemePartieProgram(ArrayList<Program> fullList) {

        ArrayList<Program> partList = new ArrayList<>();
        // garde le programme qui suit chaque programme du soir
        boolean apresUneHeureDebutant = false;
        // Works in the input order, before sorting. For [A evening, B, C evening, D] it keeps B
        // and D. For [A evening, B evening, C] it keeps only B: once a programme is added it is
        // not itself checked as evening, so C is skipped.
        for( Program prog : fullList ) {
            if( apresUneHeureDebutant ) {
                partList.add(prog);
                apresUneHeureDebutant = false;
            } else if (prog.isEvening()){
                apresUneHeureDebutant = true;
            }
        }
        Collections.sort(partList, new ComparatorOrder());
        return partList;
    }

    @Override
    public int getCount() {
        // Show total selected pages
        return 3;
    }

}
