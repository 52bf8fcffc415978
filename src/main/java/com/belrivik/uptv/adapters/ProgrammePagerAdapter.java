/*
 * Base FragmentStatePagerAdapter for the programme tab pagers. It records each fragment the pager
 * instantiates in registeredFragments by position, so subclasses' getItem can return it and
 * replaceFragment can put another in its place. Because getItemPosition always returns
 * POSITION_NONE, every notifyDataSetChanged makes the pager drop and rebuild all its pages. That
 * is how reFilterData and replaceFragment refresh the tabs.
 */
package com.belrivik.uptv.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.belrivik.uptvlib.bdd.web.content.Program;

import java.util.ArrayList;
import java.util.Date;

public abstract class ProgrammePagerAdapter extends FragmentStatePagerAdapter {

    Context mContext;
    public FragmentManager mFragmentManager;
    public ArrayList<Program> mListProgrammes;
    public Date mDateProgrammes;
    /**
     * Position to fragment map, filled in instantiateItem and replaceFragment and cleared in
     * destroyItem.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public ProgrammePagerAdapter(Context context, FragmentManager fragmentManager, ArrayList<Program> listProgrammes, Date date){
        super(fragmentManager);
        mContext = context;
        mFragmentManager = fragmentManager;
        mListProgrammes = listProgrammes;
        mDateProgrammes = date;
    }
    /**
     * Leaves mContext, mListProgrammes and mDateProgrammes null.
     */
    public ProgrammePagerAdapter(FragmentManager fragmentManager){
        super(fragmentManager);
        mFragmentManager = fragmentManager;
    }

    public void reFilterData( ArrayList<Program> listProgrammes, Date date) {
        // Refills the same list object in place. Passing the adapter's own list would empty it,
        // since clear runs before addAll.
        mListProgrammes.clear();
        mListProgrammes.addAll(listProgrammes);
        mDateProgrammes = date;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // getItemPosisiton=POSITION_NONE. Makes the notifyDataSetChanged() do its magic
        return POSITION_NONE;
    }

    public void replaceFragment(Fragment fragment, int position) {

        // vider le layout avant de faire l'update
        if( getRegisteredFragment(position) != null ) {
            // The old fragment is removed in a committed transaction before the new one is
            // registered at the same position.
            mFragmentManager.beginTransaction().remove(getRegisteredFragment(position)).commit();
        }
        registeredFragments.put(position, fragment);

        notifyDataSetChanged();
    }

    public ArrayList<Program> getListProgrammes() {
        return mListProgrammes;
    }

    @Override
    public int getCount() {
        // Default page count; subclasses override it.
        return 12;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class returns a fragment it already holds for the position or one made by
        // getItem; either way it is recorded here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A fragment that replaceFragment registered in the destroyed page's place stays.
        if (registeredFragments.get(position) == object) {
            registeredFragments.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        Fragment f = null;
        try {
            // Any exception during lookup is swallowed, and null means no fragment is registered.
            if (registeredFragments.indexOfKey(position) >= 0) {
                f = registeredFragments.get(position);
            }
        } catch (Exception e) {}
        return f;
    }
}
