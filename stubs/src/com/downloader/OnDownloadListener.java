// Stand-in for the downloader library: told on the main thread how a download ended.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
