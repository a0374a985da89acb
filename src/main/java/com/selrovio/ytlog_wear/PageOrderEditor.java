package com.selrovio.ytlog_wear;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A dialog that lists entries by one column and lets the user drag them into a new order. OK
 * writes each entry's new place into the slot column and hands the entries on in that order.
 */
class PageOrderEditor {

    interface ResultListener {
        void onOrderChanged(LinkedHashMap<Integer, String[]> entries);
    }

    static void show(Activity activity, LinkedHashMap<Integer, String[]> entries, int labelColumn,
                     final int slotColumn, final ResultListener listener) {
        // A copy of the entry list, so dragging reorders it, not the map. The value arrays are
        // shared, so OK also writes the slots into entries.
        final List<Map.Entry<Integer, String[]>> rows = new ArrayList<Map.Entry<Integer, String[]>>(entries.entrySet());
        DragListView list = new DragListView(activity, null);
        list.setAdapter(new DragListAdapter(activity, rows, labelColumn));

        new AlertDialog.Builder(activity)
                .setTitle(R.string.sa_pageorder_t)
                .setView(list)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // LinkedHashMap keeps insertion order, which here is the dragged order.
                        LinkedHashMap<Integer, String[]> ordered = new LinkedHashMap<Integer, String[]>();
                        for (int i = 0; i < rows.size(); i++) {
                            // Slots are 0-based; e.g. the third row gets "2".
                            rows.get(i).getValue()[slotColumn] = String.valueOf(i);
                            ordered.put(rows.get(i).getKey(), rows.get(i).getValue());
                        }
                        listener.onOrderChanged(ordered);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }
}
