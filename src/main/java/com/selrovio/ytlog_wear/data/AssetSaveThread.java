/*
 * Worker started once the fetch client connects. It reads the asset's bytes and saves them to the
 * callback's destination file, then posts the completion runnable on the handler and disconnects.
 * The service's shared apiClient field is cleared only if it still points at this fetch's client.
 */
package com.selrovio.ytlog_wear.data;

import com.google.android.gms.wearable.Wearable;
import com.selrovio.ytlog_wear.ImageIoUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Blocking read of the asset into dstFile; afterwards it always disconnects its client.
 */
class AssetSaveThread extends Thread {
    final AssetFetchCallback callback;

    AssetSaveThread(AssetFetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Both getFdForAsset and await block without a timeout, which is why this runs on its own
        // thread rather than in the connection callback.
        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(this.callback.client, this.callback.mapAsset).await().getInputStream();
        if (assetInputStream == null) {
            WearDataListenerService.logDebug("Requested an unknown Asset.");
        } else {
            try {
                byte[] inBuff = ImageIoUtil.readStreamBytes(assetInputStream);
                // A null read writes nothing. Like a caught exception, it still lets the runnable
                // below be posted.
                if (inBuff != null) {
                    ImageIoUtil.writeBytes(this.callback.dstFile, inBuff, false);
                    WearDataListenerService.logDebug("saved:" + this.callback.dstFile.getAbsolutePath() + ":" + inBuff.length);
                }
            } catch (Exception streamE) {
                WearDataListenerService.logDebug(streamE.toString());
            } finally {
                try {
                    assetInputStream.close();
                } catch (IOException closeE) {
                }
            }
            this.callback.handler.post(this.callback.r);
        }
        this.callback.client.disconnect();
        // Cleared so the service does not reuse a disconnected client; a newer fetch's is kept.
        if (this.callback.service.apiClient == this.callback.client) this.callback.service.apiClient = null;
    }
}
