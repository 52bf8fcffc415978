/*
 * Reads the stored acceptance flag before any layout is set, so a user who has accepted goes
 * straight on and never sees the terms. Both paths end in startHome, which also closes this
 * screen.
 */
package com.google.android.tv.remote;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.belrivik.uptv.R;
import com.belrivik.uptv.activity.HomeActivity;

/**
 * The terms of service, shown after login or register until they are accepted; accepting, or
 * having accepted before, goes on to HomeActivity.
 */
public class TosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RemotePreferences.getIsTOSAcked(this)) {
            startHome();
            // Without this return, the layout would be inflated and the button wired on an
            // activity that is already finishing.
            return;
        }

        setContentView(R.layout.activity_tos);
        TextView links = (TextView) findViewById(R.id.tos_links);
        links.setText(AboutFragment.getTosLinks(this));
        // Without LinkMovementMethod, the links in the text would show but not respond to taps.
        links.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.tos_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemotePreferences.setTOSAcked(TosActivity.this);
                startHome();
            }
        });
    }

    private void startHome() {
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing takes the terms screen off the back stack, so Back from home does not return
        // to it.
        finish();
    }
}
