/*
 * Three fixed tabs for a programme's detail: description, summary and review fragments. It is
 * built through the FragmentManager-only constructor, so mContext, mListProgrammes and
 * mDateProgrammes stay null, and reFilterData cannot be used on it.
 */
package com.belrivik.uptv.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrivik.uptv.fragment.ProgrammeDetailFragment_critique;
import com.belrivik.uptv.fragment.ProgrammeDetailFragment_description;
import com.belrivik.uptv.fragment.ProgrammeDetailFragment_resume;

public class ProgrammeDetailPagerAdapter extends ProgrammePagerAdapter {

    public ProgrammeDetailPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        if( getRegisteredFragment(position) == null ) {
            switch (position) {
                // Each tab fragment is created without arguments.
                case 0: return new ProgrammeDetailFragment_description();
                case 1: return new ProgrammeDetailFragment_resume();
                case 2: return new ProgrammeDetailFragment_critique();
            }
            // Positions outside 0 to 2 have no page and give null.
            return null;
        } else {
            return registeredFragments.get(position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Description";
            case 1:
                // The escapes give "Résumé".
                return "R\u00e9sum\u00e9";
            case 2:
                return "Critique";
            default:
                return "Tab " + position;
        }
    }

    @Override
    public int getCount() {
        // Show total selected pages
        return 3;
    }

}
