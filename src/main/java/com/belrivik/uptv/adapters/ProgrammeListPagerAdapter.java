/*
 * Pager splitting a day's programmes into twelve two-hour slots. Each page lists the programmes of
 * the pager's date that fall in its slot, sorted with ComparatorOrder, and titles name the slot
 * hours.
 */
package com.belrivik.uptv.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrivik.uptv.R;
import com.belrivik.uptv.fragment.ProgrammeFragment_list;
import com.belrivik.uptv.framework.ComparatorOrder;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class ProgrammeListPagerAdapter extends ProgrammePagerAdapter {

    public ProgrammeListPagerAdapter(Context context, FragmentManager fragmentManager, ArrayList<Program> listProgrammes, Date date) {
        super(context, fragmentManager, listProgrammes, date);
    }

    @Override
    public Fragment getItem(int position) {
        if( getRegisteredFragment(position) == null ) {
            return ProgrammeFragment_list.newInstance( getFilterHeureProgram(mListProgrammes, position, mDateProgrammes), R.layout.list_item_programme_list);
        } else {
            return registeredFragments.get(position);
        }
    }
    
    /**
     * Tab t covers a two-hour slot, from hourStart to hourEnd. Tab 3 gives isInHourly(6, 8, date),
     * titled "6H - 8H".
     */
    public ArrayList<Program> getFilterHeureProgram(ArrayList<Program> fullList, int tab, Date date) {

        ArrayList<Program> partList = new ArrayList<>();
        // Tab 0 gives hours 0 to 2, and tab 11 gives 22 to 24.
        int hourEnd = (tab+1) * 2;
        int hourStart = hourEnd - 2;
        String dateStr=  StringUtils.getFormattedDate(date, "yyyy-MM-dd");

        for( Program prog : fullList ) {
            if( prog.isInHourly(hourStart, hourEnd, dateStr) ) {
                partList.add(prog);
            }
        }
        // If sorting throws, the trace is printed and the list is returned in whatever order it
        // was left.
        try {
            Collections.sort(partList, new ComparatorOrder());
        }catch (Exception e ) {e.printStackTrace();}
        return partList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the slots from getFilterHeureProgram: tab t reads "2tH - (2t+2)H".
        switch (position) {
            case 0:
                return "0H - 2H";
            case 1:
                return "2H - 4H";
            case 2:
                return "4H - 6H";
            case 3:
                return "6H - 8H";
            case 4:
                return "8H - 10H";
            case 5:
                return "10H - 12H";
            case 6:
                return "12H - 14H";
            case 7:
                return "14H - 16H";
            case 8:
                return "16H - 18H";
            case 9:
                return "18H - 20H";
            case 10:
                return "20H - 22H";
            case 11:
                return "22H - 24H";
            default:
                return "Tab " + position;
        }
    }

    @Override
    public int getCount() {
        // Show total selected pages
        return 12;
    }

}
