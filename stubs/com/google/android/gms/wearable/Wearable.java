/*
 * Stand-in for the Google Play services Wearable data layer (not served by a reachable registry).
 * Only the members this app calls; see PairedPeer for the model of the paired device.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    private static final PairedPeer PEER = new PairedPeer();

    public static final DataApi DataApi = PEER;
    public static final MessageApi MessageApi = PEER;
    public static final NodeApi NodeApi = PEER;
    public static final Api API = new Api();
}
