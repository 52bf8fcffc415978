// Stand-in for Google Play services (Cast framework): holds the cast session and tells its listeners about it.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Listeners are called on the thread that starts or ends the session (the main thread). */
@SuppressWarnings({"unchecked", "rawtypes"})
public class SessionManager {

    private final Set<SessionManagerListener> mListeners = new LinkedHashSet<>();
    private CastSession mCurrentSession;
    private int mSessions;

    SessionManager() {
    }

    public synchronized CastSession getCurrentCastSession() {
        return mCurrentSession;
    }

    public synchronized void addSessionManagerListener(SessionManagerListener<Session> listener) {
        mListeners.add(listener);
    }

    // The sessionClass is ignored in this stub, while Play services calls such a listener only for
    // sessions of that class; this stub only ever makes CastSessions.
    public synchronized <T extends Session> void addSessionManagerListener(
            SessionManagerListener<T> listener, Class<T> sessionClass) {
        mListeners.add(listener);
    }

    public synchronized void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        mListeners.remove(listener);
    }

    public synchronized <T extends Session> void removeSessionManagerListener(
            SessionManagerListener<T> listener, Class<T> sessionClass) {
        mListeners.remove(listener);
    }

    /** Starts a session with the device, unless one is going on. */
    void startSession(CastDevice device) {
        CastSession session;
        synchronized (this) {
            if (mCurrentSession != null) {
                return;
            }
            session = new CastSession("standin-session-" + ++mSessions);
        }
        StandInChromecast.log("session starting with " + device + ": " + session);
        // Only the starting, started, ending and ended callbacks are called in this stub, while
        // Play services also reports failed starts, suspensions and resumes.
        for (SessionManagerListener l : listeners()) {
            l.onSessionStarting(session);
        }
        synchronized (this) {
            mCurrentSession = session;
        }
        for (SessionManagerListener l : listeners()) {
            l.onSessionStarted(session, session.mSessionId);
        }
    }

    void endSession() {
        CastSession session;
        synchronized (this) {
            session = mCurrentSession;
            if (session == null) {
                return;
            }
        }
        StandInChromecast.log("session ending: " + session);
        for (SessionManagerListener l : listeners()) {
            l.onSessionEnding(session);
        }
        synchronized (this) {
            session.end();
            mCurrentSession = null;
        }
        for (SessionManagerListener l : listeners()) {
            // The end is always reported with error 0 in this stub, while Play services passes the
            // reason the session ended.
            l.onSessionEnded(session, 0);
        }
    }

    private synchronized List<SessionManagerListener> listeners() {
        return new ArrayList<>(mListeners);
    }
}
