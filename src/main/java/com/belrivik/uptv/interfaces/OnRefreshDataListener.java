package com.belrivik.uptv.interfaces;

/**
 * Paging of a message list: older messages (pull to refresh) and newer ones.
 */
public interface OnRefreshDataListener {
    void onLoadPrevious();
    void onLoadNext();
}
