/*
 * Lets DeviceListFragment report device selection, list changes and error states to its hosting
 * activity.
 */
package com.google.android.tv.support.remote.widget;

import com.google.android.tv.support.remote.discovery.DeviceInfo;

public interface UptvDeviceListener {

    void onDeviceSelected(DeviceInfo device);
    void onDevicesUpdated();
    void onDevicesAdded(DeviceInfo device);
    void onNoDevices();
    void onNoConnectivity();

}
