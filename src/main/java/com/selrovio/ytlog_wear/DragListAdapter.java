/*
 * Serves rows from a shared list that PageOrderEditor reads back on OK, so each move here reorders
 * the result. The drag calls keep dragPosition on the dragged row as it travels.
 */
package com.selrovio.ytlog_wear;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * DragListView's adapter: rows that move while one is dragged. The dragged row is left blank, as
 * the drag helper's floating image stands for it.
 */
class DragListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Map.Entry<Integer, String[]>> rows;
    private final int labelColumn;
    /**
     * -1 means no row is being dragged, and no row is hidden.
     */
    private int dragPosition = -1;

    DragListAdapter(Context context, List<Map.Entry<Integer, String[]>> rows, int labelColumn) {
        this.context = context;
        this.rows = rows;
        this.labelColumn = labelColumn;
    }

    void setDragPosition(int position) {
        dragPosition = position;
    }

    /**
     * Moves the dragged row to position.
     */
    void moveDrag(int position) {
        if (dragPosition >= 0 && position != dragPosition) {
            // The row is removed first and the index then applies to the shortened list; for
            // example, with A,B,C,D, moving 1 to 3 gives A,C,D,B.
            rows.add(position, rows.remove(dragPosition));
            // Tracking the new index keeps the dragged row blank where it now sits.
            dragPosition = position;
        }
    }

    void clearDrag() {
        dragPosition = -1;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView v = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        v.setText(rows.get(position).getValue()[labelColumn]);
        // Recycled views may come in hidden, so visibility is set for every row.
        v.setVisibility(position == dragPosition ? View.INVISIBLE : View.VISIBLE);
        return v;
    }
}
