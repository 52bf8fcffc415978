// Stand-in for Google Play services (Cast framework): plays media on the stand-in Chromecast of a session.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.StandInChromecast;

public class RemoteMediaClient {

    private final Session mSession;

    public RemoteMediaClient(Session session) {
        mSession = session;
    }

    public void load(MediaInfo mediaInfo, boolean autoplay) {
        StandInChromecast.receiveLoad(mSession, mediaInfo, autoplay);
    }
}
