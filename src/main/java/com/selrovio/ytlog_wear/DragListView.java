/*
 * Turns a ListView into a list whose rows can be reordered by long-press and drag. onTouchEvent
 * keeps a copy of each ACTION_DOWN, and the long-click callback hands that copy to startDrag,
 * which marks the row under the finger in the adapter and passes its view to the DragHelper. Later
 * ACTION_MOVE events move the adapter's drag position and the floating view and may scroll the
 * list, and ACTION_UP, CANCEL or OUTSIDE end the drag. The dragging flag ties these steps
 * together, and a DragListAdapter must be set before any drag because dragAdapter is assigned only
 * in setAdapter.
 */
package com.selrovio.ytlog_wear;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List view whose items are reordered by long-press then drag; the adapter must be a
 * DragListAdapter, which holds the dragged position.
 */
public class DragListView extends ListView implements AdapterView.OnItemLongClickListener {

    /**
     * True from a successful startDrag until endDrag; while false, move and up events fall through
     * to the ListView's own handling.
     */
    private boolean dragging = false;
    private DragHelper dragHelper;
    private DragListAdapter dragAdapter;
    /**
     * Copy of the latest ACTION_DOWN, owned by this view and recycled when replaced or cleared;
     * null until the first touch.
     */
    private MotionEvent lastEvent;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = new DragHelper(context);

        setOnItemLongClickListener(this);
    }

    private View getViewAtPosition(int position) {
        // Turns an adapter position into a child index, e.g. position 12 with first visible 9
        // gives child 2; a row off screen yields null.
        int index = position - getFirstVisiblePosition();
        return getChildAt(index);
    }

    private void saveEvent(MotionEvent event) {
        if (lastEvent != null) {
            lastEvent.recycle();
        }
        // A copy is kept because the framework reuses the event object it passes in, and the
        // long-click callback arrives only after the down event has been handled.
        lastEvent = MotionEvent.obtain(event);
    }

    // ドラッグの開始
    private boolean startDrag(MotionEvent event) {
        dragging = false;

        int x = (int) event.getX();
        int y = (int) event.getY();
        int position = getPositionForEvent(event);

        // pointToPosition gives INVALID_POSITION (-1) when the press is not on a row, so no drag
        // starts and false leaves the long press to the list.
        if (position >= 0) {
            dragAdapter.setDragPosition(position);

            View v = getViewAtPosition(position);
            dragHelper.startDrag(x, y, v);
            invalidateViews();

            dragging = true;
        }

        return dragging;
    }

    // ドラッグの継続
    private boolean continueDrag(MotionEvent event) {
        if (!dragging) {
            return false;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        int position = pointToPosition(x, y);
        // Over a divider or empty area the adapter's drag position is left as it was, while the
        // floating view still follows the finger.
        if (position != INVALID_POSITION) {
            dragAdapter.moveDrag(position);
        }

        dragHelper.moveDrag(x, y);
        invalidateViews();

        setScroll(event);

        return true;
    }

    // ドラッグの終了
    private boolean endDrag(MotionEvent event) {
        if (dragging) {
            dragAdapter.clearDrag();

            dragHelper.endDrag();
            invalidateViews();
            dragging = false;

            return true;
        }

        return false;
    }

    private int getPositionForEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        return pointToPosition(x, y);
    }

    // 上下フリック時に自動スクロール
    private void setScroll(MotionEvent event) {
        int y = (int) event.getY();
        int h = getHeight();

        // Only the vertical position matters for the scroll; the probe point for finding the
        // centre row is the horizontal middle of the list.
        int x = getWidth() / 2; //なんとなく横中
        int y_center = h / 2; //なんとなく縦中

        int offset;

        //フリックじゃないときはずらさない
        final int ParamFlickTime = 500;
        // Within 500 ms of the down event the offset stays 0, so the centre row is re-placed where
        // it already is and nothing visibly scrolls.
        if (event.getEventTime() - event.getDownTime() < ParamFlickTime) {
            offset = 0;
        } else {
            //ドラッグして位置を上下にずらすための境界エリア
            final int ParamBorderArea = h / 4;

            // Top quarter scrolls up: on a 400 px list y below 44 (400/9) gives -25, and y from 44
            // to 99 gives -8 (25/3 in integer division).
            if (y < ParamBorderArea) { //上
                final int ParamScrollOffset = 25; //スクロールする量

                final int AreaBorder = h / 9;    //スクロールを強める境界
                if (y < AreaBorder) {
                    offset = -ParamScrollOffset;
                } else {
                    offset = -(ParamScrollOffset / 3);
                }
            } else if (y > h - ParamBorderArea) { //根は同じだが+-だけ変えたい
                final int ParamScrollOffset = 25;

                final int AreaBorder = h / 9;
                if (y > h - AreaBorder) {
                    offset = ParamScrollOffset;
                } else {
                    offset = ParamScrollOffset / 3;
                }
            } else {
                // In the middle half of the list there is no scrolling at all.
                return;
            }
        }

        //縦中央の位置にあるアイテムの位置を取得
        int pos = pointToPosition(x, y_center);
        if (pos == INVALID_POSITION) { //縦中央にレイアウト上ないとき、区切り線を目印にして縦中央の位置にあるアイテムの位置を取得
            // If the centre point falls on a divider, probing one divider-height lower lands on
            // the next row.
            pos = pointToPosition(x, getDividerHeight() + y_center);
        }

        View v = getViewAtPosition(pos);
        if (v != null) { //縦中央にレイアウト上ないとき、(その位置に来るまでに)NPEの可能性あり
            //移動
            setSelectionFromTop(pos, v.getTop() - offset);
        }
    }

    /**
     * The field is nulled, so a later saveEvent does not recycle the event again.
     */
    public void clearEvent() {
        if (lastEvent != null) {
            lastEvent.recycle();
            lastEvent = null;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int i, long l) {
        // The drag starts from the stored down event's coordinates rather than from the supplied
        // index; returning true consumes the long click so no item click follows.
        return startDrag(lastEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                result = endDrag(event);
                break;
            case MotionEvent.ACTION_DOWN:
                saveEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                result = continueDrag(event);
                break;
        }

        // Events the drag logic did not consume, including every ACTION_DOWN, go to ListView so
        // scrolling, clicks and long-press detection keep working.
        if (!result) {
            return super.onTouchEvent(event);
        }

        return result;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Rejecting other adapters here lets the rest of the class use dragAdapter without type
        // checks.
        if (!(adapter instanceof DragListAdapter)) {
            throw new RuntimeException("引数adapterがDragListAdapterクラスではありません。");
        }

        super.setAdapter(adapter);
        this.dragAdapter = (DragListAdapter) adapter;
    }
}
