/*
 * Shows one day of TV programmes in a tabbed ViewPager, laid out in one of three modes (by date,
 * as a list, or by channel) that are picked with three toggle buttons acting as a radio group. The
 * selected day lives in dateProgramme. The previous/next buttons move it by one day, save it to
 * the default SharedPreferences and start a QueryGetProgrammes request with this fragment as its
 * listener. The result comes back in onGetAllProgramme, is mapped into a Program list and is
 * handed to initViewPager. initViewPager builds a new adapter for the current mode when
 * progAdapter is null, and otherwise refilters the existing one. A mode switch takes the list from
 * the old adapter, nulls progAdapter and rebuilds.
 */
package com.belrivik.uptv.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belrivik.uptv.R;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.adapters.ProgrammeChainePagerAdapter;
import com.belrivik.uptv.adapters.ProgrammeDatePagerAdapter;
import com.belrivik.uptv.adapters.ProgrammeListPagerAdapter;
import com.belrivik.uptv.adapters.ProgrammePagerAdapter;
import com.belrivik.uptv.framework.AbstractUpTvFragment;
import com.belrivik.uptvlib.bdd.locale.UpTvProviderUtils;
import com.belrivik.uptvlib.bdd.web.UptvBddInfo;
import com.belrivik.uptvlib.bdd.web.content.ContentFactory;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.bdd.web.query.QueryGetProgrammes;
import com.belrivik.uptvlib.bdd.web.query.onProgramme;
import com.belrivik.uptvlib.util.ChainesIconUtils;
import com.belrivik.uptvlib.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ProgrammeFragment extends AbstractUpTvFragment implements onProgramme {

    /**
     * Values of mode; initViewPager picks the pager adapter class and tab mode from them.
     */
    public static final int MODE_DATE = 0;
    public static final int MODE_LISTE = 1;
    public static final int MODE_CHANNEL = 2;


    ImageButton btnDayBefore;
    ImageButton btnDayAfter;
    ToggleButton btnModeDate;
    ToggleButton btnModeListe;
    ToggleButton btnModeChaine;
    TextView tvJour;


    public UpTvProviderUtils mUpTvProviderUtils;
    /**
     * Starts at MODE_DATE, so the first pager built in onViewCreated is the date one, matching a
     * date toggle that is checked first.
     */
    private int mode = MODE_DATE;

    protected ViewPager viewPager;
    /**
     * Null tells the next initViewPager call to create and attach a new adapter; non-null makes it
     * refilter the existing one in place.
     */
    ProgrammePagerAdapter progAdapter = null;
    protected TabLayout tabLayout;

    public interface OnProgrammeSelectListener {
        void onProgrammeSelect(Program program, View programView);
    }

    /**
     * Starts at the current time and is replaced in onViewCreated by the day saved in preferences,
     * when one parses.
     */
    Date dateProgramme = new Date();

    public ProgrammeFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure is printed and swallowed, leaving mUpTvProviderUtils null.
            mUpTvProviderUtils = UpTvProviderUtils.Factory.get(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored as Date.toString() under the key held in R.string.dateProgramme, the same key and
        // format used for the preference.
        outState.putString(getString(R.string.dateProgramme), dateProgramme.toString());
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vue = inflater.inflate(R.layout.fragment_programme, container, false);
        animLoadingIcone = vue.findViewById(R.id.loadingPanel);
        viewPager = vue.findViewById(R.id.viewpager);
        tabLayout = vue.findViewById(R.id.tabs);

        tvJour = vue.findViewById(R.id.frag_prog_jour_title);
        btnDayBefore = vue.findViewById(R.id.frag_prog_jour_avant);
        btnDayAfter = vue.findViewById(R.id.frag_prog_jour_apres);
        // Each arrow shifts dateProgramme by a signed number of days and reloads.
        btnDayBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDateProgramme(-1);
            }
        });
        btnDayAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeDateProgramme(1);
            }
        });
        btnModeDate = vue.findViewById(R.id.frag_prog_btn_jour);
        btnModeListe = vue.findViewById(R.id.frag_prog_btn_list);
        btnModeChaine = vue.findViewById(R.id.frag_prog_btn_chaine);
        // Each toggle forwards its mode and new checked state to changeMode, which keeps exactly
        // one of the three checked.
        btnModeDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeMode(MODE_DATE, isChecked);
            }
        });
        btnModeListe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeMode(MODE_LISTE, isChecked);
            }
        });
        btnModeChaine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeMode(MODE_CHANNEL, isChecked);
            }
        });


        return vue;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty default means no day was saved, so dateProgramme keeps the current time; a
        // string that fails to parse is caught and leaves it the same way.
        String strDateProgramme = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString(getString(R.string.dateProgramme), "");
        if (strDateProgramme.length() > 0)
            try {
                dateProgramme = new Date(strDateProgramme);
            } catch (Exception e) {
                e.printStackTrace();
            }
        tvJour.setText(StringUtils.formatDateProgrammeSection(dateProgramme));
        // The first list comes from the host, so this fragment must be attached to a HomeActivity
        // or the cast throws. Until the host has loaded it, the pages start empty and the day is
        // loaded here. A view made anew (the fragment kept, as back from the back stack) has a
        // pager of its own: it gets a new adapter, with the list the old one showed.
        ArrayList<Program> listProgrammes = progAdapter != null ? progAdapter.getListProgrammes() : ((HomeActivity) getActivity()).getListProgrammes();
        // Cleared so initViewPager builds a fresh adapter bound to this view's pager instead of
        // refiltering one tied to an old view.
        progAdapter = null;
        initViewPager(listProgrammes != null ? listProgrammes : new ArrayList<Program>());
        // Fetches only when neither an old adapter nor the host had a list; the empty pages set up
        // above are refilled by onGetAllProgramme.
        if (listProgrammes == null) loadProgrammes(dateProgramme);
    }

    private void loadProgrammes(Date date) {
        // The request range runs from the string StringUtils.FormatDateAddDay gives for offsets
        // 0,0,0 to the one for 1,0,1 around the given date. The loading animation started here is
        // stopped by onGetAllProgramme or initViewPager.
        final String dateStart = StringUtils.FormatDateAddDay(date, 0, 0, 0);
        final String dateEnd = StringUtils.FormatDateAddDay(date, 1, 0, 1);
        QueryGetProgrammes programmesQuery = new QueryGetProgrammes(ProgrammeFragment.this, this.getContext());
        programmesQuery.execute(dateStart, dateEnd);
        animeLoading(true);
    }

    /**
     * Calendar handles month and year rollover, so going back one day from the first of a month
     * lands on the last day of the month before.
     */
    private void changeDateProgramme(int add) {
        final Calendar c = GregorianCalendar.getInstance();
        c.setTime(dateProgramme);
        c.add(Calendar.DATE, add);
        dateProgramme = c.getTime();
        tvJour.setText(StringUtils.formatDateProgrammeSection(dateProgramme));
        // Saved before the request starts, so the chosen day survives the view being rebuilt even
        // if loading fails.
        saveLastDateProgramme();
        loadProgrammes(c.getTime());
    }

    private void saveLastDateProgramme() {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(getString(R.string.dateProgramme), dateProgramme.toString());
            editor.apply();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checking a different mode's button rebuilds the pager with the current adapter's list.
     * Unchecking the active mode's button re-checks it, so one button always stays on. The
     * setChecked(false) calls on the other buttons re-enter this method with checked false for a
     * mode that is not current, which changes nothing.
     */
    private void changeMode(int mode, boolean checked) {
        switch (mode) {
            case MODE_DATE: {
                if (checked) {
                    if (this.mode != MODE_DATE){
                        // Needs progAdapter non-null, which holds once onViewCreated has run
                        // initViewPager.
                        ArrayList<Program> listProgrammes = this.progAdapter.getListProgrammes();
                        progAdapter = null;
                        // Set before initViewPager because that method picks the adapter from
                        // this.mode.
                        this.mode = MODE_DATE;
                        initViewPager(listProgrammes);
                    }
                    this.mode = MODE_DATE;
                    btnModeChaine.setChecked(false);
                    btnModeListe.setChecked(false);
                    btnModeDate.setChecked(true);
                }
                else if (this.mode == MODE_DATE) {
                    // Re-checking fires this method again with checked true and the mode
                    // unchanged, which only resets the three buttons.
                    btnModeDate.setChecked(true);
                }
                break;
            }
            case MODE_LISTE: {
                if (checked) {
                    if (this.mode != MODE_LISTE) {
                        ArrayList<Program> listProgrammes = this.progAdapter.getListProgrammes();
                        progAdapter = null;
                        this.mode = MODE_LISTE;
                        initViewPager(listProgrammes);
                    }
                    this.mode = MODE_LISTE;
                    btnModeChaine.setChecked(false);
                    btnModeDate.setChecked(false);
                    btnModeListe.setChecked(true);
                } else if (this.mode == MODE_LISTE) {
                    btnModeListe.setChecked(true);
                }
                break;
            }
            case MODE_CHANNEL: {
                if (checked) {
                    if (this.mode != MODE_CHANNEL) {
                        ArrayList<Program> listProgrammes = this.progAdapter.getListProgrammes();
                        progAdapter = null;
                        this.mode = MODE_CHANNEL;
                        initViewPager(listProgrammes);
                    }
                    this.mode = MODE_CHANNEL;
                    btnModeListe.setChecked(false);
                    btnModeDate.setChecked(false);
                    btnModeChaine.setChecked(true);
                } else if (this.mode == MODE_CHANNEL) {
                    btnModeChaine.setChecked(true);
                }
                break;
            }
        }

    }

    /**
     * Stops the loading animation first, because this is also the end point of a load. With no
     * adapter it sets the tab mode, creates the mode's adapter with the list and dateProgramme,
     * and links the tabs. Otherwise it asks the current adapter to refilter.
     */
    private void initViewPager(ArrayList<Program> listProgrammes) {
        animeLoading(false);

        switch (mode) {
            case MODE_DATE: {
                if (progAdapter == null) {
                    // Date mode uses fixed tabs; list and channel modes scroll because they can
                    // have many tabs.
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    progAdapter = new ProgrammeDatePagerAdapter(getActivity(), getActivity().getSupportFragmentManager(), listProgrammes, dateProgramme);
                    viewPager.setAdapter(progAdapter);
                    // Creates the tabs from the adapter's pages; this has to follow setAdapter.
                    tabLayout.setupWithViewPager(viewPager);
                } else
                    progAdapter.reFilterData(listProgrammes, dateProgramme);
                break;
            }
            case MODE_LISTE: {
                if (progAdapter == null) {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    progAdapter = new ProgrammeListPagerAdapter(getActivity(), getActivity().getSupportFragmentManager(), listProgrammes, dateProgramme);
                    // Keeps up to four pages on each side of the current one alive. Set before the
                    // adapter, so a view made anew inside a fragment transaction lays its pages out
                    // later, not in a second transaction at once.
                    viewPager.setOffscreenPageLimit(4);
                    viewPager.setAdapter(progAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                } else
                    progAdapter.reFilterData(listProgrammes, dateProgramme);
                break;
            }
            case MODE_CHANNEL: {
                if (progAdapter == null) {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    progAdapter = new ProgrammeChainePagerAdapter(getActivity(), getActivity().getSupportFragmentManager(), listProgrammes, dateProgramme);
                    // Same limit as list mode, also set before the adapter is attached.
                    viewPager.setOffscreenPageLimit(4);
                    viewPager.setAdapter(progAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                } else
                    progAdapter.reFilterData(listProgrammes, dateProgramme);
                // Runs after both a rebuild and a refilter, since setupWithViewPager recreates the
                // tabs without icons. Tab i takes the icon ChainesIconUtils returns for i + 1, so
                // tab 0 asks for 1.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    final TabLayout.Tab tab = tabLayout.getTabAt(i);
                    tab.setIcon(ChainesIconUtils.getIconDrawable(i+1));
                }
                break;
            }
        }
    }

    /**
     * Detail results are not used by this screen.
     */
    @Override
    public void onGetDetailsProgramme(UptvBddInfo info) {
    }

    @Override
    public void onGetAllProgramme(UptvBddInfo info) {
        // A null info only stops the loader. A failed info shows the server's message. An
        // exception while mapping or building shows a fixed failure toast. In all three cases the
        // pager keeps its previous content.
        animeLoading(false);
        try {
            if (info != null) {
                if (info.isSuccess()) {
                    // The mapped list is built against dateProgramme, the day the request was made
                    // for.
                    ArrayList<Program> listProgrammes = ContentFactory.mapJsonPrograms(info, dateProgramme);
                    initViewPager(listProgrammes);
                } else {
                    String messageRetourWebservice = info.getMessage();
                    Toast.makeText(getContext(), messageRetourWebservice, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "La requ\u00eate a \u00e9chou\u00e9.", Toast.LENGTH_LONG).show();
        }
    }
}
