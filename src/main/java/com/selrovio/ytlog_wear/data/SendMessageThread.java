/*
 * Sends payload as a message on path to every currently connected node, one after another, then
 * runs onFinished once.
 */
package com.selrovio.ytlog_wear.data;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

final class SendMessageThread extends Thread {
    final String path;
	final String payload;
	final GoogleApiClient apiClient;
	final Runnable onFinished;

	SendMessageThread(String str, String str2, GoogleApiClient client, Runnable runnable) {
		this.path = str;
		this.payload = str2;
		this.apiClient = client;
		this.onFinished = runnable;
	}

	@Override
	public void run() {
		MobileMessenger.logDebug("start send:" + this.path + ":" + this.payload);
		// Encoded once with the platform default charset and reused for every node.
		byte[] bytes = this.payload.getBytes();
		for (Node node : Wearable.NodeApi.getConnectedNodes(this.apiClient).await().getNodes()) {
			String nodeId = node.getId();
			MobileMessenger.logDebug("start node:" + nodeId);
			// Each send waits at most 5 seconds, and a failed or timed-out send is only logged, so
			// the loop always goes on to the next node.
			MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(this.apiClient, nodeId, this.path, bytes).await(5, TimeUnit.SECONDS);
			if (result.getStatus().isSuccess()) {
				MobileMessenger.logDebug(" ->fin");
			} else {
				MobileMessenger.logDebug(" ->ERR:" + result.getStatus());
			}
		}
		// Runs even when no node was connected or every send failed.
		this.onFinished.run();
	}
}
