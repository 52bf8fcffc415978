package com.google.android.tv.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belrivik.uptv.R;

/**
 * Shows the same notice inline in a WebView with a progress bar, instead of in dialogs.
 */
public class LicenseFragment extends Fragment {

    private Handler mHandler;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    class FragmentMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == LicenseFileLoader.STATUS_OK) {
                // Read went fine.
                showPageOfText((String)msg.obj);
            } else {
                // Read attempt failed.
                showErrorAndFinish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Get the view, then initialize the web view. This has to be
        // done on the UI thread, which is one thing that the HTML
        // file reader task does not do.
        View rootView = inflater.inflate(R.layout.fragment_license, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.license);
        // Kept hidden until the text arrives, so an empty page never shows.
        mWebView.setVisibility(View.INVISIBLE);

        // Show the progress bar while the text is loaded.
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.license_progress);
        mProgressBar.setVisibility(View.VISIBLE);

        // Bound to the UI thread's looper because onCreateView runs there. Views are touched only
        // from handleMessage.
        mHandler = new FragmentMessageHandler();
        new Thread(new LicenseFileLoader(mHandler, getResources())).start();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showPageOfText(String html) {
        mWebView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private void showErrorAndFinish() {
        // Only shows a toast. The progress bar stays visible, the WebView stays hidden and the
        // fragment remains.
        Toast.makeText(getActivity(), R.string.license_activity_unavailable, Toast.LENGTH_LONG).show();
    }
}
