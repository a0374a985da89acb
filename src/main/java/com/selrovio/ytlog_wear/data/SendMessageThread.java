package com.selrovio.ytlog_wear.data;

import com.google.android.gms.common.api.f;
import com.google.android.gms.wearable.m;
import com.google.android.gms.wearable.o;
import com.google.android.gms.wearable.q;
import com.google.android.gms.wearable.s;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Worker thread that sends one message to every connected node, blocking on each call.
 */
final class SendMessageThread extends Thread {
    final String path;
	final String payload;
	final f apiClient;
	final Runnable onFinished;

	SendMessageThread(String str, String str2, f client, Runnable runnable) {
		this.path = str;
		this.payload = str2;
		this.apiClient = client;
		this.onFinished = runnable;
	}

	@Override
	public void run() {
		MobileMessenger.logDebug("start send:" + this.path + ":" + this.payload);
		// Bytes use the platform default charset, so the receiver must decode with the same
		// charset.
		byte[] bytes = this.payload.getBytes();
		for (o node : (List<o>) ((q) s.c.a(this.apiClient).a()).a()) {
			String nodeId = node.a();
			MobileMessenger.logDebug("start node:" + nodeId);
			// Each node waits at most 5 seconds, so a send takes up to 5 seconds times the node
			// count.
			m result = (m) s.b.a(this.apiClient, nodeId, this.path, bytes).a(5, TimeUnit.SECONDS);
			if (result.b().e()) {
				MobileMessenger.logDebug(" ->fin");
			} else {
				MobileMessenger.logDebug(" ->ERR:" + result.b());
			}
		}
		// Runs after all nodes, whether each send succeeded or failed.
		this.onFinished.run();
	}
}
