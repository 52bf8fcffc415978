// Stand-in for Google Play services (Cast framework): the app's cast context, with no options provider to read.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class CastContext {

    private static CastContext sInstance;

    private final SessionManager mSessionManager = new SessionManager();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        return get();
    }

    static synchronized CastContext get() {
        if (sInstance == null) {
            sInstance = new CastContext();
        }
        return sInstance;
    }

    static synchronized void reset() {
        sInstance = null;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    /** The stand-in follows no activity lifecycle, on any API level: nothing to register. */
    public void registerLifecycleCallbacksBeforeIceCreamSandwich(FragmentActivity activity,
                                                                Bundle savedInstanceState) {
    }
}
