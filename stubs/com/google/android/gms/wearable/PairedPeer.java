/*
 * Stand-in for the Google Play services Wearable data layer (not served by a reachable registry).
 * It models one paired device that runs this same app (the other half): a message or data item
 * sent to it reaches this app's services declared with the BIND_LISTENER intent filter, one
 * instance per service class, on a thread of the stand-in, as Play services does.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

final class PairedPeer implements DataApi, MessageApi, NodeApi {
    static final String ACTION_BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";

    private Handler handler;
    private Context boundApp;
    private final Map<String, WearableListenerService> services = new HashMap<>();

    /** The peer runs this same app, so it is known by the app's package name. */
    private static String peerId(GoogleApiClient client) {
        return client.getContext().getPackageName();
    }

    @Override
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final List<Node> nodes = new ArrayList<>();
        if (client.isConnected()) {
            final String id = peerId(client);
            nodes.add(() -> id);
        }
        return new PendingResult<>(() -> nodes);
    }

    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, final String path, final byte[] data) {
        final Status status;
        if (!client.isConnected()) {
            status = new Status(Status.API_NOT_CONNECTED);
        } else if (!peerId(client).equals(nodeId)) {
            status = new Status(Status.TARGET_NODE_NOT_CONNECTED);
        } else {
            status = new Status(Status.SUCCESS);
            final MessageEvent event = new MessageEvent() {
                @Override
                public String getPath() {
                    return path;
                }

                @Override
                public byte[] getData() {
                    return data;
                }
            };
            deliver(client.getContext(), service -> service.onMessageReceived(event));
        }
        return new PendingResult<>(() -> status);
    }

    @Override
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final Status status;
        if (!client.isConnected()) {
            status = new Status(Status.API_NOT_CONNECTED);
        } else {
            status = new Status(Status.SUCCESS);
            // Every put reaches listeners, unlike Play services, which skips a put that changes
            // nothing.
            final DataItem item = new DataItem(Uri.parse("wear://" + peerId(client) + request.path), request.dataMap);
            final List<DataEvent> events = Collections.singletonList(() -> item);
            deliver(client.getContext(), service -> service.onDataChanged(new DataEventBuffer(events)));
        }
        return new PendingResult<>(() -> status);
    }

    @Override
    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, final Asset asset) {
        return new PendingResult<>(() -> new ByteArrayInputStream(asset.data));
    }

    private synchronized void deliver(Context context, final Consumer<WearableListenerService> call) {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("WearableListener");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        final Context app = context.getApplicationContext();
        handler.post(() -> {
            Intent intent = new Intent(ACTION_BIND_LISTENER).setPackage(app.getPackageName());
            for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0)) {
                // A throwing listener leaves the process running, unlike a real service.
                try {
                    call.accept(service(app, info.serviceInfo.name));
                } catch (RuntimeException e) {
                    // The listener crashed: the crash shows, and later events are still delivered.
                    e.printStackTrace();
                }
            }
        });
    }

    /** One instance per service class, for as long as the app process (its context) lasts. */
    private WearableListenerService service(Context app, String className) {
        // Instances live on and never get onDestroy, unlike real services, which the system
        // destroys when unbound.
        if (app != boundApp) {
            services.clear();
            boundApp = app;
        }
        WearableListenerService service = services.get(className);
        if (service == null) {
            try {
                service = (WearableListenerService) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(className, e);
            }
            service.attach(app);
            services.put(className, service);
        }
        return service;
    }
}
