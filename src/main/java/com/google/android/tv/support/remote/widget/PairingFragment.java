package com.google.android.tv.support.remote.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.belrivik.uptv.R;

/**
 * A fragment that lets the user enter a pairing PIN.
 */
public class PairingFragment extends Fragment {
    private static final boolean DEBUG = false;
    private static final String TAG = "ATVRemote.Pairing";

    private View mPairingView;
    private Button mCancel;
    private Button mOk;
    private EditText mPin;
    
    /**
     * Set when OK or Cancel is pressed and cleared on resume, so the cancel on pause or focus loss
     * after a submit or a cancel does not also report a cancellation.
     */
    private boolean mPairingCompleted;
    private UptvPairingListener mUptvPairingListener;
    
    /**
     * Reports a cancel only when no PIN was submitted, and hides the keyboard either way.
     */
    private void cancel() {
        if (!mPairingCompleted) {
            mUptvPairingListener.onPairingCancelled();
        }
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(mPin.getWindowToken(), 0);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        mPin.requestFocus();
        mPin.setSelection(mPin.getText().length());
        imm.showSoftInput(mPin, 0);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // The host activity must implement UptvPairingListener; any other host fails here at
        // attach time.
        if (activity instanceof UptvPairingListener)
            mUptvPairingListener = (UptvPairingListener) activity;
        else
            throw new ClassCastException(activity.toString()
                    + " must implement OnPairingListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mPairingView = inflater.inflate(R.layout.fragment_pairing, container, false);
        
        mPin = (EditText)mPairingView.findViewById(R.id.pairing_pin);

        // Lowercase letters typed into the PIN are turned into capitals.
        mPin.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        mPin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Leaving the PIN field, other than for its OK or Cancel button, counts as
                // cancelling unless a PIN was already submitted.
                if (!hasFocus && !mOk.hasFocus() && !mCancel.hasFocus()) {
                    cancel();
                }
            }
        });

        mCancel = (Button)mPairingView.findViewById(R.id.pairing_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set first, so the cancel on pause does not report it again.
                mPairingCompleted = true;
                hideKeyboard();
                // Reports a cancellation without checking mPairingCompleted.
                mUptvPairingListener.onPairingCancelled();
            }
        });

        mOk = (Button)mPairingView.findViewById(R.id.pairing_ok);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the field is disabled, so that any focus loss this causes is not
                // taken for a cancel.
                mPairingCompleted = true;
                hideKeyboard();
                mOk.setEnabled(false);
                mPin.setEnabled(false);
                mUptvPairingListener.onPairingCompleted(mPin.getText().toString());
            }
        });
        
        return mPairingView;
    }

    @Override
    public void onPause() {
        super.onPause();
        cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh attempt with an empty PIN, the field and OK enabled and the
        // keyboard open.
        mPairingCompleted = false;
        mOk.setEnabled(true);
        mPin.setEnabled(true);
        mPin.setText("");
        showKeyboard();
    }
}
