// Stand-in for Google Play services (Cast): a medium to load on a cast receiver.
package com.google.android.gms.cast;

public final class MediaInfo {

    public static final int STREAM_TYPE_NONE = 0;

    private final String mContentId;
    private String mContentType;
    private int mStreamType;
    private MediaMetadata mMetadata;

    private MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getContentType() {
        return mContentType;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    @Override
    public String toString() {
        return mContentId + " (" + mContentType + ", stream type " + mStreamType + ", " + mMetadata + ")";
    }

    public static final class Builder {

        private final MediaInfo mInfo;

        public Builder(String contentId) {
            mInfo = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            mInfo.mContentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mInfo.mStreamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mInfo.mMetadata = metadata;
            return this;
        }

        /**
         * This build checks nothing and returns the object the setters changed, while Play
         * services throws IllegalArgumentException for an empty content type or an invalid stream
         * type.
         */
        public MediaInfo build() {
            return mInfo;
        }
    }
}
