package com.google.android.tv.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belrivik.uptv.R;

/**
 * Shows the license notice in dialogs only. A spinner shows while a background thread reads the
 * file. Then a WebView dialog appears, and dismissing it finishes the activity.
 */
public class LicenseActivity extends Activity {

    private Handler mHandler = null;
    private WebView mWebView = null;
    private ProgressDialog mSpinnerDlg = null;
    private AlertDialog mTextDlg = null;

    class PageFinishedClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The text dialog is shown only once the page has rendered, so it never opens blank,
            // and never once the activity is destroyed, as its window is gone. mTextDlg is kept so
            // that onDestroy dismisses it.
            if (isDestroyed()) return;
            mSpinnerDlg.dismiss();
            mTextDlg.show();
            mSpinnerDlg = null;
        }
    }

    class DismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            finish();
        }
    }

    /**
     * Created in onCreate on the UI thread, so messages are handled there even though the loader
     * posts from its own thread. Any status other than STATUS_OK, including an empty file, takes
     * the error path.
     */
    class PageTextHandler extends Handler {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity has no UI of its own; only its dialogs are shown.
        setVisible(false);

        // Get context, create page reader task, and display progress spinner.
        mWebView = new WebView(getApplicationContext());
        mHandler = new PageTextHandler();
        mSpinnerDlg = ProgressDialog.show(this, getText(R.string.open_source_licenses),
                getText(R.string.loading), true, false);
        mSpinnerDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Reading happens off the UI thread. The result returns only through mHandler.
        new Thread(new LicenseFileLoader(mHandler, getResources())).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The spinner is non-null until the page is shown or the read fails; mTextDlg is non-null
        // from showPageOfText on, loading or shown.
        if (mSpinnerDlg != null) {
            mSpinnerDlg.dismiss();
        }
        if (mTextDlg != null) {
            // Without its listener, as a finish() now would also close the activity that a
            // configuration change recreates.
            mTextDlg.setOnDismissListener(null);
            mTextDlg.dismiss();  // No-op if dialog already expired.
        }
    }

    private void showPageOfText(String html) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LicenseActivity.this);
        builder.setCancelable(true).setView(mWebView).setTitle(R.string.open_source_licenses);
        mTextDlg = builder.create();
        // The dialog is cancelable, and cancelling also dismisses it, so either way the activity
        // finishes.
        mTextDlg.setOnDismissListener(new DismissListener());
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        mWebView.setWebViewClient(new PageFinishedClient());

        // The web view now belongs to the dialog and is not reused.
        mWebView = null;
    }

    /**
     * The spinner is still showing when a read fails, so it is dismissed here.
     */
    private void showErrorAndFinish() {
        mSpinnerDlg.dismiss();
        mSpinnerDlg = null;

        Toast.makeText(this, R.string.license_activity_unavailable, Toast.LENGTH_LONG).show();
        finish();
    }
}
