/*
 * Shows devices reported by a Discoverer in a list sorted by name, and swaps that list for an
 * error overlay when discovery is impossible or nothing has been found. Discovery runs between
 * onResume and onPause. Resume registers a receiver for connectivity and Bluetooth broadcasts,
 * clears the list, restarts discovery and schedules an error check; pause undoes these steps. The
 * discovery listener adds or removes entries in mHubList, which backs the adapter. It then
 * re-evaluates the overlays and reports to the hosting activity, which must implement
 * UptvDeviceListener.
 */
package com.google.android.tv.support.remote.widget;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrivik.uptv.R;
import com.google.android.tv.support.remote.core.NetworkHelper;
import com.google.android.tv.support.remote.discovery.DeviceInfo;
import com.google.android.tv.support.remote.discovery.Discoverer;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A fragment that lists discovered devices.
 */
public class DeviceListFragment extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "ATVRemote.ListFragment";

    // Have to ignore the intents we get immediately after start discovery,
    // as we still get notifications about our current connection
    // which hasn't changed yet.
    private static final long IGNORE_INTENT_DELAY = 200; // ms

    // If we haven't found any devices within this time then display a
    // suitable error message.
    private final static long ERROR_DELAY = 250; // ms

    private ListView mHubListView;
    /**
     * Wraps mHubList as its backing list, so adding through the adapter and removing or clearing
     * mHubList directly change the same rows. After a direct change, notifyDataSetChanged must
     * follow.
     */
    private ArrayAdapter mHubAdapter;

    /**
     * Created once in the constructor and never replaced; cleared on each restartDiscovery.
     */
    private ArrayList mHubList;
    private View mNoDevicesErrorOverlay;
    private View mNoWifiErrorOverlay;
    private TextView mNoDevicesStatus;
    private TextView mNoDevicesHint;
    private TextView mNoWifiHint;
    private Button mWifiSettingsButton;
    
    private WifiManager mWifiManager;

    /**
     * Set in onAttach to the hosting activity; every list change and error state is reported to
     * it.
     */
    private UptvDeviceListener mUptvDeviceListener;

    /**
     * Passed to the Discoverer with the listener, and also runs mErrorTimer.
     */
    private Handler mHandler;
    /**
     * Created in onStart, then destroyed and nulled in onStop, so onResume, onPause and
     * restartDiscovery must run between those two.
     */
    private Discoverer mDiscoverer;

    private long mStartTime = System.currentTimeMillis();

    private final BroadcastReceiver mConnectionChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // For example, a broadcast 150 ms after resume is dropped, while one at 250 ms
            // re-evaluates the overlays.
            if (System.currentTimeMillis() - mStartTime > IGNORE_INTENT_DELAY) {
                updateErrorStates();
            }
        }
    };

    /**
     * Orders devices by name using the default-locale Collator, so the order follows locale rules
     * rather than raw character values.
     */
    class Comp implements java.util.Comparator<DeviceInfo> {
        Collator mCollator = Collator.getInstance();

        public int compare(DeviceInfo a, DeviceInfo b) {
            return mCollator.compare(a.getName(), b.getName());
        }
    }

    private final Discoverer.DiscoveryListener mDiscoveryListener = new HubDiscoveryListener();

    private class HubDiscoveryListener extends Discoverer.DiscoveryListener {

        @Override
        public void onDiscoveryStarted() {
        }

        @Override
        public void onDiscoveryStopped() {
            Log.i("HubDiscoveryListener", "onDiscoveryStopped");
        }

        @Override
        public void onStartDiscoveryFailed(int err) {
        }

        @Override
        public void onDeviceFound(DeviceInfo device) {
            // Uses DeviceInfo.equals, so a device reported twice is listed once and the host is
            // not told again.
            if (!mHubList.contains(device)) {
                // Adding through the adapter also appends to mHubList.
                mHubAdapter.add(device);
                // The whole list is re-sorted after every addition.
                mHubAdapter.sort(new Comp());
                mHubAdapter.notifyDataSetChanged();
                // Now that at least one row exists, this hides any overlay whenever discovery is
                // possible.
                updateErrorStates();
                mUptvDeviceListener.onDevicesUpdated();
                mUptvDeviceListener.onDevicesAdded(device);
            }
        }

        @Override
        public void onDeviceLost(DeviceInfo device) {
            // Nothing changes if the device was not listed.
            if (mHubList.remove(device)) {
                mHubAdapter.notifyDataSetChanged();
                updateErrorStates();
                mUptvDeviceListener.onDevicesUpdated();
            }
        }
    }

    /**
     * Posted ERROR_DELAY after each restart, so an empty result shows an overlay instead of a
     * blank list.
     */
    private Runnable mErrorTimer = new Runnable() {
        @Override
        public void run() {
            updateErrorStates();
        }
    };

    /**
     * Shows the no Wi-Fi error screen if necessary.
     */
    private void updateErrorStates() {
        final FragmentActivity activity = getActivity();
        // Without an activity there is no context for the network checks, so nothing is updated.
        if (activity == null) {
            return;
        }
        // If discovery is possible and rows exist, the list is shown. If it is possible with no
        // rows, the no-devices overlay appears and onNoDevices is sent. Otherwise the no-Wi-Fi
        // overlay appears and onNoConnectivity is sent. showNoDevicesErrorOverlay may itself fall
        // back to the no-Wi-Fi overlay while the host still gets onNoDevices.
        if (NetworkHelper.canDiscover(activity)) {
            if (mHubAdapter != null && mHubAdapter.getCount() > 0) {
                dismissErrorScreen();
            } else {
                showNoDevicesErrorOverlay(activity);
                mUptvDeviceListener.onNoDevices();
            }
        } else {
            showNoWifiErrorOverlay(activity);
            mUptvDeviceListener.onNoConnectivity();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any activity that does not implement UptvDeviceListener makes attaching throw
        // ClassCastException.
        if (activity instanceof UptvDeviceListener)
            mUptvDeviceListener = (UptvDeviceListener) activity;
        else
            throw new ClassCastException(activity.toString()
                    + " must implement OnSelectListener");
        
        // Created on each attach around the same mHubList; it must exist before onCreateView sets
        // it on the ListView.
        mHubAdapter = new HubAdapter(activity, -1, mHubList);
        
        Context appContext = activity.getApplicationContext();
        
        // Used only to read the current SSID and whether Wi-Fi is enabled.
        mWifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hub_list, container, false);

        mHubListView = (ListView)view.findViewById(R.id.hubs);
        mHubListView.setAdapter(mHubAdapter);
        mHubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
               // The host decides what happens with the chosen device.
               DeviceInfo device = (DeviceInfo) mHubAdapter.getItem(position);
               mUptvDeviceListener.onDeviceSelected(device);
               
           }
        });

        mNoWifiErrorOverlay = view.findViewById(R.id.no_wifi_error_overlay);
        mNoDevicesErrorOverlay = view.findViewById(R.id.no_devices_error_overlay);

        mWifiSettingsButton = (Button)view.findViewById(R.id.no_wifi_error_button);
        mWifiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same settings screen opens whether the button reads enable or connect.
                startActivity(
                        new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });

        mNoWifiHint = (TextView) view.findViewById(R.id.no_wifi_error_hint);
        mNoDevicesHint = (TextView) view.findViewById(R.id.no_devices_error_hint);
        mNoDevicesStatus = (TextView) view.findViewById(R.id.no_devices_error_status);

        return view;
    }
    private void showNoDevicesErrorOverlay(Context context) {
        if (context == null) {
            return;
        }

        String searchStatus;
        String searchHint;
        // Only the no-devices overlay stays visible.
        mHubListView.setVisibility(View.GONE);
        mNoDevicesErrorOverlay.setVisibility(View.VISIBLE);
        mNoWifiErrorOverlay.setVisibility(View.GONE);
        // With a network and Bluetooth, the status names both. With a network alone, the hint
        // suggests Bluetooth. With Bluetooth alone, the hint suggests Wi-Fi. With neither, the
        // no-Wi-Fi overlay takes over.
        if (NetworkHelper.isConnectedToNetwork(context)) {
            String networkName = null;
            if (NetworkHelper.isConnectedToWifi(context)) {
                if (mWifiManager != null) {
                    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        // WifiInfo.getSSID wraps UTF-8 names in double quotes, which are stripped
                        // for display.
                        networkName = removeDoubleQuotes(wifiInfo.getSSID());
                    }
                }
            } else if (NetworkHelper.isConnectedToEthernet(context)) {
                networkName = context.getResources().getString(
                        R.string.searching_for_devices_ethernet);
            }
            // Covers an unknown SSID, an SSID of just two quotes, and a network that is neither
            // Wi-Fi nor Ethernet.
            if (TextUtils.isEmpty(networkName)) {
                networkName = context.getResources().getString(
                        R.string.searching_for_devices_unknown_wifi);
            }

            if (NetworkHelper.isBluetoothAvailable(context)) {
                searchStatus = context.getResources().getString(
                        R.string.searching_for_devices_on_network_and_bluetooth, networkName);
                searchHint =
                        context.getResources().getString(R.string.searching_for_devices_hint);
            } else {
                searchStatus = context.getResources().getString(
                        R.string.searching_for_devices_on_network, networkName);
                searchHint = context.getResources().getString(
                        R.string.searching_for_devices_bluetooth_off_hint);
            }
        } else if (NetworkHelper.isBluetoothAvailable(context)) {
            searchStatus = context.getResources().getString(
                    R.string.searching_for_devices_on_bluetooth);
            searchHint = context.getResources().getString(
                    R.string.searching_for_devices_wifi_off_hint);
        } else {
            // Returns before setting the texts, so the no-devices texts keep their previous
            // values.
            showNoWifiErrorOverlay(context);
            return;
        }
        mNoDevicesStatus.setText(searchStatus);
        mNoDevicesHint.setText(searchHint);
    }
    /**
     * Strips one enclosing pair only when both ends are quotes. For example, "Home" in quotes
     * gives Home, a lone quote of length 1 is returned unchanged, and two quotes give an empty
     * string.
     */
    private static String removeDoubleQuotes(String string) {
        if (string == null) {
            return null;
        }
        final int length = string.length();
        if ((length > 1) && (string.charAt(0) == '\"') && (string.charAt(length - 1) == '\"')) {
            return string.substring(1, length - 1);
        }
        return string;
    }

    private void showNoWifiErrorOverlay(Context context) {
        if (context == null) {
            return;
        }

        mHubListView.setVisibility(View.GONE);
        mNoDevicesErrorOverlay.setVisibility(View.GONE);
        mNoWifiErrorOverlay.setVisibility(View.VISIBLE);

        String hint = "";
        // The hint appears only when Bluetooth could be used but is off; otherwise it is cleared
        // so an old hint does not linger.
        if (NetworkHelper.isBluetoothPossible(context) &&
                !NetworkHelper.isBluetoothAvailable(context)) {
            hint = context.getResources().getString(R.string.searching_for_devices_bluetooth_off_hint);
        }
        mNoWifiHint.setText(hint);

        int buttonString = R.string.action_enable_wifi;
        // The button reads connect when Wi-Fi is on, and enable when Wi-Fi is off or no manager
        // was obtained.
        if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
            buttonString = R.string.action_connect_wifi;
        }
        mWifiSettingsButton.setText(context.getResources().getString(buttonString));
    }

    /**
     * Called on each resume, so a previous error is hidden while discovery restarts.
     */
    private void dismissErrorScreen() {
        mHubListView.setVisibility(View.VISIBLE);
        mNoDevicesErrorOverlay.setVisibility(View.GONE);
        mNoWifiErrorOverlay.setVisibility(View.GONE);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Stops discovery, unregisters the receiver and cancels any pending error check, so
        // nothing updates the views while paused.
        mDiscoverer.stopDiscovery();
        getActivity().unregisterReceiver(mConnectionChangeReceiver);
        mHandler.removeCallbacks(mErrorTimer);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the window in which broadcasts are ignored.
        mStartTime = System.currentTimeMillis();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Wi-Fi supplicant, connectivity and Bluetooth state changes all re-run updateErrorStates.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        getActivity().registerReceiver(mConnectionChangeReceiver, filter);
        dismissErrorScreen();
        restartDiscovery();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new Discoverer for each start; onResume then starts discovery on it.
        mDiscoverer = new Discoverer(getActivity());
    }

    @Override
    public void onStop() {
        // By this point onPause has already stopped discovery.
        mDiscoverer.destroy();
        mDiscoverer = null;
        super.onStop();
    }

    /**
     * Inflates list_item_hub only when no recycled row is given, then sets the device name.
     */
    class HubAdapter extends ArrayAdapter<DeviceInfo> {
        HubAdapter(Context context, int id, List list) {
            super(context, id, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout hubItem;

            if (convertView == null) {
                LayoutInflater l = LayoutInflater.from(parent.getContext());
                hubItem = (LinearLayout) l.inflate(R.layout.list_item_hub, parent, false);
            } else {
                hubItem = (LinearLayout) convertView;
            }

            DeviceInfo device = getItem(position);
            TextView text = (TextView) hubItem.findViewById(R.id.list_item_hub);
            text.setText(device.getName());

            // Add divider in between list items.
            View divider = hubItem.findViewById(R.id.separator);
            // For example, with 3 devices rows 0 and 1 show the divider and row 2 hides it.
            if (position != getCount() - 1) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
            return hubItem;
        }
    };

    /**
     * Public entry point for a rescan, valid only while mDiscoverer exists.
     */
    public void restartDiscovery() {
        mHubList.clear();
        // mHubList was cleared directly, bypassing the adapter, so the view must be notified.
        mHubAdapter.notifyDataSetChanged();
        mUptvDeviceListener.onDevicesUpdated();
        mDiscoverer.stopDiscovery();
        // Stopping first lets a running discovery be restarted with an empty list.
        mDiscoverer.startDiscovery(mDiscoveryListener, mHandler);
        mHandler.postDelayed(mErrorTimer, ERROR_DELAY);
    }

    public DeviceListFragment() {
        // Bound to the main looper, so posted work runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mHubList = new ArrayList();
    }

}
