/*
 * Stand-in for the Google Play services Wearable data layer (not served by a reachable registry).
 * Only the members this app calls; see PairedPeer for the model of the paired device.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;

public interface DataApi {

    interface DataItemResult {
        Status getStatus();
    }

    interface GetFdForAssetResult {
        InputStream getInputStream();
    }

    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);

    PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset);
}
