// Stand-in for Google Play services (Cast): the description of a medium (its type and named values).
package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

public final class MediaMetadata {

    public static final int MEDIA_TYPE_PHOTO = 4;
    public static final String KEY_TITLE = "title";

    private final int mMediaType;
    private final Map<String, String> mValues = new HashMap<>();

    public MediaMetadata(int mediaType) {
        mMediaType = mediaType;
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        return mValues.get(key);
    }

    @Override
    public String toString() {
        return "type " + mMediaType + " " + mValues;
    }
}
