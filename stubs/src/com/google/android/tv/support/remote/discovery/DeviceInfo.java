// Stand-in for the Android-TV remote protocol library: what identifies a TV found by discovery.
package com.google.android.tv.support.remote.discovery;

import java.util.Objects;

/**
 * A TV as discovery reports it: its name and the id under which the stand-in TV knows it. Two
 * infos are equal when both name and id are; getName() and getId() with the constructor are what
 * is saved and restored.
 */
public final class DeviceInfo {

    private final String mName;
    private final String mId;

    public DeviceInfo(String name, String id) {
        mName = name;
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public String getId() {
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo other = (DeviceInfo) o;
        return Objects.equals(mName, other.mName) && Objects.equals(mId, other.mId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mName, mId);
    }

    @Override
    public String toString() {
        return mName + " (" + mId + ")";
    }
}
