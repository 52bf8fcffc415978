// Stand-in for Google Play services (Cast framework): makes a menu item the cast button of the stand-in Chromecast.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    /** Shows the item; a click starts a session with the stand-in Chromecast, or ends it. */
    public static void setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("No menu item with id " + menuResourceId);
        }
        item.setVisible(true);
        item.setOnMenuItemClickListener(clicked -> {
            if (CastContext.get().getSessionManager().getCurrentCastSession() == null) {
                StandInChromecast.startSession();
            } else {
                StandInChromecast.endSession();
            }
            return true;
        });
    }
}
