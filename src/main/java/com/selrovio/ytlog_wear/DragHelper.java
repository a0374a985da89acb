/*
 * Draws a row into a bitmap and shows it in a floating window that follows the finger vertically.
 * Calls must run startDrag, then any number of moveDrag, then endDrag, since the later two use the
 * view and params set up by startDrag.
 */
package com.selrovio.ytlog_wear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * The floating image of the dragged row, which follows the finger up and down.
 */
class DragHelper {
    private final Context context;
    private final WindowManager windowManager;
    private ImageView floating;
    private Bitmap bitmap;
    private WindowManager.LayoutParams params;
    /**
     * Row top on screen minus touch y; for example, a touch at 300 over a row whose top is at 280
     * gives -20, so the image keeps that gap as the finger moves.
     */
    private int offsetY;

    DragHelper(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * x and y are the touch in the list; the image starts over the row.
     */
    void startDrag(int x, int y, View row) {
        bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        int[] location = new int[2];
        row.getLocationOnScreen(location);
        offsetY = location[1] - y;

        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = location[0];
        params.y = y + offsetY;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The image takes neither touches nor focus, so the drag's events keep reaching the list
        // underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;

        floating = new ImageView(context);
        floating.setImageBitmap(bitmap);
        windowManager.addView(floating, params);
    }

    /**
     * x is not used; only y moves the image.
     */
    void moveDrag(int x, int y) {
        params.y = y + offsetY;
        windowManager.updateViewLayout(floating, params);
    }

    void endDrag() {
        // The view is removed before its bitmap is recycled, so it is never drawn from a recycled
        // bitmap.
        windowManager.removeView(floating);
        floating = null;
        bitmap.recycle();
        bitmap = null;
    }
}
