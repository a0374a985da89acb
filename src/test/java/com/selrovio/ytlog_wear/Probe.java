/*
 * Records every message and data item the data layer delivers to it into one static list, which
 * tests read back by path. register puts the service with the listener bind action into
 * Robolectric's package manager and empties the list, so each setup starts from nothing. The
 * listener callbacks add entries under a lock on the list, and seen and on read a copy made under
 * the same lock.
 */
package com.selrovio.ytlog_wear;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.ArrayList;
import java.util.List;

/**
 * A listener service beside the app's own: it records, as "path payload", each message and data
 * item that crosses the data layer, the path shortened to its last part (p5, p102...).
 */
public class Probe extends WearableListenerService {
    private static final List<String> seen = new ArrayList<String>();

    static void register(Context context) {
        ComponentName cn = new ComponentName(context, Probe.class);
        // The service and its BIND_LISTENER filter are added to the shadow package manager so the
        // service can be resolved as a wearable listener.
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(context.getPackageManager()).addIntentFilterForService(cn,
                new IntentFilter("com.google.android.gms.wearable.BIND_LISTENER"));
        synchronized (seen) {
            seen.clear();
        }
    }

    @Override
    public void onMessageReceived(MessageEvent event) {
        // The message bytes are decoded with the platform's default charset.
        record(event.getPath(), new String(event.getData()));
    }

    @Override
    public void onDataChanged(DataEventBuffer events) {
        for (DataEvent e : events) {
            DataMap map = DataMapItem.fromDataItem(e.getDataItem()).getDataMap();
            // The payload is the item's p1 string, with " +png" added when the item also carries a
            // p2 asset.
            record(e.getDataItem().getUri().getPath(), map.getString("p1") + (map.getAsset("p2") != null ? " +png" : ""));
        }
    }

    private static void record(String path, String payload) {
        synchronized (seen) {
            // Keeps what follows the last dot: a path ending in ".p102" is stored as "p102"; with
            // no dot, lastIndexOf gives -1 and the whole path is kept.
            seen.add(path.substring(path.lastIndexOf('.') + 1) + " " + payload);
        }
    }

    static List<String> seen() {
        synchronized (seen) {
            return new ArrayList<String>(seen);
        }
    }

    /** What crossed on path, in order. */
    static List<String> on(String path) {
        List<String> r = new ArrayList<String>();
        for (String s : seen()) {
            // Matching on path plus a space keeps "p10" from catching "p102" entries; the path and
            // space are cut off the returned payloads.
            if (s.startsWith(path + " ")) r.add(s.substring(path.length() + 1));
        }
        return r;
    }

    static void clear() {
        synchronized (seen) {
            seen.clear();
        }
    }
}
