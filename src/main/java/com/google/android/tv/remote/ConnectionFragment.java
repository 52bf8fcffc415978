/*
 * Displays the saved TV's name and the connection status, and turns the two buttons into calls on
 * the host activity. The status is pulled from the host on each resume and can also be pushed in
 * through updateUIState; both paths end in the same view settings. Every host call goes through
 * instanceof checks, so under any other activity the buttons reach no host and the status reads
 * NO_CONNECTION.
 */
package com.google.android.tv.remote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.activity.HomeActivity;
import com.google.android.tv.support.remote.discovery.DeviceInfo;

/**
 * Shows the state of the connection to the saved TV, with a button to cancel the attempt or
 * disconnect, and one to reconnect. Its host is HomeActivity or CoreRemoteActivity, which both
 * offer getStatus(), cancelOrDisconnect() and reconnect().
 */
public class ConnectionFragment extends Fragment {

    private TextView mDeviceName;
    private TextView mStatus;
    private ProgressBar mProgress;
    private Button mDisconnect;
    private Button mReconnect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_connection, container, false);
        mDeviceName = (TextView) rootView.findViewById(R.id.connection_device);
        mStatus = (TextView) rootView.findViewById(R.id.connection_status);
        mProgress = (ProgressBar) rootView.findViewById(R.id.connection_progress);
        mDisconnect = (Button) rootView.findViewById(R.id.connection_disconnect);
        mDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrDisconnect();
            }
        });
        mReconnect = (Button) rootView.findViewById(R.id.connection_reconnect);
        mReconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reconnect();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status is read afresh each time the fragment comes back, without waiting for the
        // host to push one.
        updateUIState(getStatus());
    }

    /**
     * Needs the views from onCreateView. CONNECTING shows the spinner, labels the first button
     * Cancel and hides Reconnect. CONNECTED hides the spinner and Reconnect and shows Disconnect.
     * Any other status shows Disconnect and Reconnect.
     */
    public void updateUIState(ClientListenerService.Status status) {
        DeviceInfo deviceInfo = RemotePreferences.getDeviceInfo(getActivity());
        // With no saved device the name is left empty.
        mDeviceName.setText(deviceInfo != null ? deviceInfo.getName() : "");
        mStatus.setText(ClientListenerService.getStatusText(getActivity(), status));
        boolean connecting = status == ClientListenerService.Status.CONNECTING;
        // INVISIBLE keeps the spinner's space, so the rest of the layout does not shift when it
        // appears.
        mProgress.setVisibility(connecting ? View.VISIBLE : View.INVISIBLE);
        mDisconnect.setText(connecting ? R.string.label_cancel : R.string.connection_disconnect);
        // GONE takes Reconnect out of the layout entirely while a connection exists or is in
        // progress.
        mReconnect.setVisibility(connecting || status == ClientListenerService.Status.CONNECTED
                ? View.GONE : View.VISIBLE);
    }

    private ClientListenerService.Status getStatus() {
        if (getActivity() instanceof HomeActivity) {
            return ((HomeActivity) getActivity()).getStatus();
        } else if (getActivity() instanceof CoreRemoteActivity) {
            return ((CoreRemoteActivity) getActivity()).getStatus();
        }
        // With no recognised host, the screen reads as not connected.
        return ClientListenerService.Status.NO_CONNECTION;
    }

    /**
     * The user's cancel or disconnect forgets the TV, so that the host does not reconnect to it.
     */
    private void cancelOrDisconnect() {
        // The saved device is cleared first, even when the host is neither known activity.
        RemotePreferences.saveDeviceInfo(getActivity(), null);
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).cancelOrDisconnect();
        } else if (getActivity() instanceof CoreRemoteActivity) {
            ((CoreRemoteActivity) getActivity()).cancelOrDisconnect();
        }
    }

    /**
     * Unlike cancelOrDisconnect, this leaves the saved device as it is.
     */
    private void reconnect() {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).reconnect();
        } else if (getActivity() instanceof CoreRemoteActivity) {
            ((CoreRemoteActivity) getActivity()).reconnect();
        }
    }
}
