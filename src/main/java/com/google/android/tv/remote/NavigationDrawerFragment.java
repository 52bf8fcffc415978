package com.google.android.tv.remote;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrivik.uptv.R;

/**
 * The drawer of CoreRemoteActivity: the connection status, then the entries DPAD (0), TOUCHPAD
 * (1), GAMEPAD (2), connection or device list (3), bug report (4, shown while the TV allows it)
 * and About (5). Selecting an entry closes the drawer and tells the host at once.
 */
public class NavigationDrawerFragment extends Fragment {

    private static final int BUG_REPORT = 4;
    private static final int[] ITEM_IDS = {R.id.drawer_dpad, R.id.drawer_touchpad,
            R.id.drawer_gamepad, R.id.drawer_connection, R.id.drawer_bug_report, R.id.drawer_about};

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private TextView mStatus;
    private final TextView[] mItems = new TextView[ITEM_IDS.length];

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NavigationDrawerCallbacks) {
            mCallbacks = (NavigationDrawerCallbacks) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement NavigationDrawerCallbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer toggle gets the action bar's home button through the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mStatus = (TextView) rootView.findViewById(R.id.drawer_status);
        for (int i = 0; i < ITEM_IDS.length; i++) {
            final int position = i;
            mItems[i] = (TextView) rootView.findViewById(ITEM_IDS[i]);
            mItems[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });
        }
        return rootView;
    }

    /**
     * Links the drawer to its layout and to the action bar's home button.
     *
     * @param openDrawer true to show the drawer open at once.
     */
    public void setUp(DrawerLayout drawerLayout, ActionBar actionBar, boolean openDrawer) {
        mDrawerLayout = drawerLayout;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        if (openDrawer) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Opens or closes the drawer at once, without the slide, so that its state is settled when
     * this returns.
     */
    public void setDrawerState(boolean open) {
        if (mDrawerLayout == null) {
            return;
        }
        if (open) {
            mDrawerLayout.openDrawer(GravityCompat.START, false);
        } else {
            mDrawerLayout.closeDrawer(GravityCompat.START, false);
        }
    }

    /**
     * Marks the entry (the bug report entry instead asks the TV for a report and stays disabled
     * until onBugReport), closes the drawer and calls the host before returning.
     */
    public void selectItem(int position) {
        if (position == BUG_REPORT) {
            mItems[BUG_REPORT].setEnabled(false);
            if (getActivity() instanceof CoreRemoteActivity) {
                ((CoreRemoteActivity) getActivity()).takeBugReport();
            }
        } else {
            for (int i = 0; i < mItems.length; i++) {
                mItems[i].setSelected(i == position);
            }
        }
        setDrawerState(false);
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    public void updateUIState(ClientListenerService.Status status) {
        mStatus.setText(ClientListenerService.getStatusText(getActivity(), status));
    }

    /**
     * Shows the bug report entry while the TV allows bug reports.
     */
    public void onDeveloperStatus(boolean allowBugReport) {
        mItems[BUG_REPORT].setVisibility(allowBugReport ? View.VISIBLE : View.GONE);
    }

    /**
     * The bug report has ended (saved or failed): another one may be asked for.
     */
    public void onBugReport() {
        mItems[BUG_REPORT].setEnabled(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
                || super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }
}
