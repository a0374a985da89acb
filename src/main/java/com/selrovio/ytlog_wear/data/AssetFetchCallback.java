/*
 * Carries one asset fetch. When the Google API client connects, it hands itself to
 * AssetSaveThread, which writes mapAsset to dstFile, posts r on handler and disconnects the
 * client.
 */
package com.selrovio.ytlog_wear.data;

import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;

import java.io.File;

class AssetFetchCallback implements GoogleApiClient.ConnectionCallbacks {
    final WearDataListenerService service;
    final Asset mapAsset;
    final File dstFile;
    final Handler handler;
    final Runnable r;
    /**
     * Not set by the constructor, so it must be assigned before the connection completes, because
     * AssetSaveThread reads and disconnects it.
     */
    GoogleApiClient client;

    AssetFetchCallback(WearDataListenerService service, Asset mapAsset, File dstFile, Handler handler, Runnable r) {
        this.service = service;
        this.mapAsset = mapAsset;
        this.dstFile = dstFile;
        this.handler = handler;
        this.r = r;
    }

    @Override
    public void onConnected(Bundle bundle) {
        new AssetSaveThread(this).start();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
