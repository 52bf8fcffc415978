// Stand-in for the downloader library's settings. It keeps no download database, so downloads start over rather than resume.
package com.downloader;

public class PRDownloaderConfig {

    private PRDownloaderConfig() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        /** Accepted for the callers' sake: this stand-in stores nothing between downloads. */
        public Builder setDatabaseEnabled(boolean enabled) {
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig();
        }
    }
}
