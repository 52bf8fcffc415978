/*
 * Pager with one page per channel. The page at position p lists the programmes for channel p + 1
 * on the pager's date, sorted with ComparatorOrder. It shows 26 pages with blank titles, reusing a
 * page's registered fragment when there is one.
 */
package com.belrivik.uptv.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrivik.uptv.R;
import com.belrivik.uptv.fragment.ProgrammeFragment_Chaine;
import com.belrivik.uptv.framework.ComparatorOrder;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ProgrammeChainePagerAdapter extends ProgrammePagerAdapter {

    public ProgrammeChainePagerAdapter(Context context, FragmentManager fragmentManager, ArrayList<Program> listProgrammes, Date date) {
        super(context, fragmentManager, listProgrammes, date);
    }

    @Override
    public Fragment getItem(int position) {
        // A fragment the pager still holds, or one put in by replaceFragment, is returned as is;
        // otherwise a new one is built from the filtered list.
        if( getRegisteredFragment(position) == null ) {
            return ProgrammeFragment_Chaine.newInstance( getFilterChaineProgram(mListProgrammes, position, mDateProgrammes), R.layout.list_item_programme_chaine);
        } else {
            return registeredFragments.get(position);
        }
    }

    public ArrayList<Program> getFilterChaineProgram(ArrayList<Program> fullList, int tab, Date date) {

        ArrayList<Program> partList = new ArrayList<>();
        // The date becomes a "yyyy-MM-dd" string, which isForChannel compares against.
        String dateStr=  StringUtils.getFormattedDate(date, "yyyy-MM-dd");
        // Tabs are zero-based and channels start at 1: tab 0 is channel 1, tab 25 is channel 26.
        int chaine = tab + 1;

        for( Program prog : fullList ) {
            if( prog.isForChannel(chaine, dateStr) ) {
                partList.add(prog);
            }
        }
        Collections.sort(partList, new ComparatorOrder());
        return partList;
    }

    @Override
    public int getCount() {
        // Show total selected pages
        return 26;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }



}
