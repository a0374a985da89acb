/*
 * Stand-in for the Google Play services Wearable data layer (not served by a reachable registry).
 * Only the members this app calls; see PairedPeer for the model of the paired device.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface MessageApi {

    interface SendMessageResult {
        Status getStatus();
    }

    PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data);
}
