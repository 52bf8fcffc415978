// Stand-in for Google Play services (Wearable): the entry points of the Wearable API.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {

    public static final Api API = new Api("Wearable.API");
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final ChannelApi ChannelApi = new ChannelApi();
    public static final DataApi DataApi = new DataApi();

    private Wearable() {
    }
}
