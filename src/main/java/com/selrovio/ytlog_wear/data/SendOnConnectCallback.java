package com.selrovio.ytlog_wear.data;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Connection callback that sends one message once the client reports connected; a suspended
 * connection is ignored, so the message is not sent then.
 */
class SendOnConnectCallback implements GoogleApiClient.ConnectionCallbacks {
    final MobileMessenger messenger;
    final String path;
    final String payload;

    SendOnConnectCallback(MobileMessenger messenger, String path, String payload) {
        this.messenger = messenger;
        this.path = path;
        this.payload = payload;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Sending happens on a worker thread, so this callback returns at once; ConnectedSendDoneTask
        // runs after every node has been tried.
        MobileMessenger.sendInBackground(this.messenger.apiClient, this.path, this.payload, new ConnectedSendDoneTask(this));
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
