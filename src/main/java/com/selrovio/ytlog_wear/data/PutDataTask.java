package com.selrovio.ytlog_wear.data;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Puts one data item once the messenger's client is connected, on a worker thread because the
 * put blocks; it disconnects afterwards only when autoDisconnect is set.
 */
class PutDataTask extends Thread implements GoogleApiClient.ConnectionCallbacks {
    final MobileMessenger messenger;
    final PutDataRequest request;

    PutDataTask(MobileMessenger messenger, PutDataRequest request) {
        this.messenger = messenger;
        this.request = request;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // await() blocks, so the put runs on this thread and not in the callback. A second
        // onConnected would call start() again, which throws.
        start();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void run() {
        DataApi.DataItemResult result = Wearable.DataApi.putDataItem(this.messenger.apiClient, this.request).await();
        if (result.getStatus().isSuccess()) {
            MobileMessenger.logDebug(" ->put");
        } else {
            MobileMessenger.logDebug(" ->ERR:" + result.getStatus());
        }
        // The client is disconnected whether the put succeeded or not.
        if (this.messenger.autoDisconnect) {
            this.messenger.disconnect();
        }
    }
}
