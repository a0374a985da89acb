/*
 * Draws a tiled map on a SurfaceView that can be panned, zoomed and rotated, and overlays the GPS
 * history and the current position. Positions are kept in microdegrees (degrees × 1,000,000) and
 * converted to pixels through a pixels-per-degree scale. attachMap must run first: it sets the
 * view size that drawFrame needs and the activity, then setMapMode builds and starts the
 * ImageLoader. Drags, pinches, fling steps, pans and fade-in steps all redraw through scrollMap,
 * and drawMap both moves the center and draws the frame. Tiles that are not cached are queued on
 * the loader with tileCallback, and fadingTiles holds per-tile alpha values that updateFadeIns
 * raises on a timer.
 */
package com.selrovio.ytlog_wear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class CyberJpMapView extends SurfaceView implements SurfaceHolder.Callback, HeadingCallback {
    WMapAct2 mapActivity;
    ImageLoader tileLoader;
    /**
     * The last two drag deltas in pixels, with index 0 the newest; ACTION_UP takes the fling speed
     * from them.
     */
    private int[] recentDeltaX = {0, 0};
    private int[] recentDeltaY = {0, 0};
    private int lastTouchX;
    private int lastTouchY;
    private SurfaceHolder surfaceHolder;
    private int halfViewWidth;
    private int halfViewHeight;
    private GestureDetector gestureDetector;
    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;

    private boolean scrolling;

    /**
     * Pixel distance at or beyond which panTo jumps instead of animating. The constructor sets it
     * to 700 × density, e.g. 1400 px at density 2.
     */
    private static int flingThreshold;

    /**
     * When false, drags record no deltas and ACTION_UP starts no fling.
     */
    static boolean kanseiEnabled = true;
    /**
     * True while a dampScroll chain runs. ACTION_DOWN clears it, and the next dampScroll call then
     * returns without scrolling.
     */
    private boolean kanseiActive;
    public float zoom = 1.0f;
    /**
     * In mode 7, pixels-per-degree comes from the activity and zoom changes continuously. Other
     * modes ask ImageLoader for the scale and change zoom in whole levels.
     */
    private int mapMode;
    private MapGestureHandler gestureTracker = GestureHandlerFactory.create();
    /**
     * Ten fractions, largest first, that sum to 1.0 (0.18 + 0.16 + … + 0.03). panTo passes them to
     * animatePanTo with their count as nMax.
     */
    private static final float[] panSteps = new float[]{0.18f, 0.16f, 0.14f, 0.12f, 0.1f, 0.09f, 0.08f, 0.06f, 0.04f, 0.03f};
    /**
     * Current map rotation in degrees. baseRotation is the value committed when the last pinch
     * ended, and a pinch adds its angle to it.
     */
    int rotation;
    private int zoomLevel;
    /**
     * When true, the next drawMap pass queues a background reload for every visible tile and then
     * resets the flag to false.
     */
    public volatile boolean needsTileRefresh;
    int baseRotation;
    private int ballRadius;
    private static Bitmap ballBitmap;
    private static Bitmap ballHighlightBitmap;
    /**
     * Alphas 225, 205, …, 45 for history points 0 to 9, so later history entries draw fainter.
     */
    private Paint[] ballPaints;
    /**
     * Maps a tile key (ImageLoader.coordKey) to its current fade-in alpha as an Integer. Tiles
     * that are not in the map draw fully opaque.
     */
    ConcurrentHashMap fadingTiles = new ConcurrentHashMap();
    long lastFrameTime;
    /**
     * Limits how often drawFrame posts gcCheckTask to once per 100 ms.
     */
    private long lastPostTime;
    long lastUpdateTime;
    long lastFadeTime = 0;
    public static long lastDrawTime;
    /**
     * Shared paint; drawMap overwrites its alpha before drawing each fading tile.
     */
    public static Paint fadePaint = new Paint();
    public static long lastTouchTime;
    long lastEventTime;
    public Runnable tileCallback = new FadeInTask(this);
    private Runnable gcCheckTask = new GcCheckTask(this);
    Handler handler;

    public CyberJpMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logDebug("new CyberjpMapView");
        // The Handler is bound to the looper of the thread that builds the view. Every delayed
        // task posted by this view runs on that thread.
        this.handler = new Handler();
        // These bitmaps are static, so each new view decodes them again and replaces the ones from
        // earlier instances.
        ballBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sw_ball_r);
        ballHighlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sw_ball_r2);
        Paint[] ps = new Paint[10];
        for (int i = 0; i < 10; i++) {
            Paint p = new Paint();
            p.setAlpha(225 - (i * 20));
            ps[i] = p;
        }
        this.ballPaints = ps;
        // Subtracted from both coordinates when a ball bitmap is drawn at a point. It equals 7.5 ×
        // WMapAct2.density, e.g. 15 at density 2.
        this.ballRadius = (int) (WMapAct2.density * 7.5d);
        flingThreshold = (int) (WMapAct2.density * 700.0f);
        this.surfaceHolder = getHolder();
        // Registers this view for surface callbacks, so it can reset draw state on a change and
        // stop the loader on destruction.
        this.surfaceHolder.addCallback(this);
        this.surfaceHolder.setFixedSize(getWidth(), getHeight());
        // The detector sees every touch first. onTouchEvent handles an event itself only when
        // these listeners do not consume it.
        this.gestureDetector = new GestureDetector(context, new GestureListener(this));
        this.gestureDetector.setOnDoubleTapListener(new DoubleTapListener(this));
    }

    /**
     * Turns a pinch scale into a zoom-level step by counting halvings or doublings. Scale 3 halves
     * to 1.5 and then 0.75, giving -2; 1.5 gives -1; 0.6 gives +1; 0.3 doubles to 0.6 and then
     * 1.2, giving +2. A scale from 0.9 to 1.1 returns deltaZoom unchanged, so spreading the
     * fingers yields a negative step.
     */
    private static int zoomLevelFor(float scaleLevel, int deltaZoom) {
        if (scaleLevel > 1.1d) {
            scaleLevel /= 2.0f;
            while (scaleLevel > 1.0f) {
                scaleLevel /= 2.0f;
                deltaZoom--;
            }
            return deltaZoom - 1;
        } else if (scaleLevel < 0.9d) {
            scaleLevel *= 2.0f;
            while (scaleLevel < 1.0f) {
                scaleLevel *= 2.0f;
                deltaZoom++;
            }
            return deltaZoom + 1;
        } else {
            return deltaZoom;
        }
    }

    /**
     * Signed square root of 22 × value, truncated toward zero, used to soften fling speed. For
     * example, 10 gives 14 (√220 ≈ 14.8), -4 gives -9 and 0 gives 0.
     */
    public static int sqrtScale(Context context, int value) {
        return (int) (((value > 0 ? 1 : -1) * Math.sqrt(Math.abs(value * 22))));
    }

    /**
     * Does nothing when no activity is attached. Otherwise it moves the center to the start point
     * and then does one of two things. It snaps to the target when nMax is 1 or less, or when the
     * start is within 3 microdegrees of the target on both axes. If not, it redraws and posts an
     * OffsetTask 20 ms later with these arguments.
     */
    void animatePanTo(int firstStartX, int firstStartY, int firstDx, int firstDy, int nMax, int targetX, int targetY, float[] factors) {
        if (this.mapActivity != null) {
            centerX = firstStartX;
            centerY = firstStartY;
            if (nMax <= 1 || ((Math.abs(centerX - targetX) <= 3 && Math.abs(centerY - targetY) <= 3))) {
                centerX = targetX;
                centerY = targetY;
                scrollMap(0, 0);
                return;
            }
            if ((Math.abs(centerX - targetX) > 3 || Math.abs(centerY - targetY) > 3)) {
                scrollMap(0, 0);
                handler.postDelayed(new OffsetTask(this, firstStartX, firstDx, factors, nMax, firstStartY, firstDy, targetX, targetY), 20);
            }
        }
    }

    /**
     * Redraws the whole view after moving the center by a pixel delta; it is synchronized so two
     * calls never draw at the same time. Nothing is drawn until attachMap has set a nonzero size.
     * With a null canvas it locks and posts the surface itself; with a given canvas it draws into
     * that canvas and leaves posting to the caller.
     */
    private synchronized void drawFrame(int dx, int dy, boolean start, Canvas context) {
        if (!(viewHeight == 0 || viewWidth == 0 || halfViewWidth == 0 || halfViewHeight == 0)) {
            lastFrameTime = System.currentTimeMillis();
            if (dx != 0 || dy != 0) {
                // Rotates the drag vector by the map rotation so the map follows the finger on the
                // rotated canvas. With rotation 90, a delta of (10, 0) becomes about (0, 10).
                if (rotation != 0) {
                    float rad = (float) Math.toRadians(rotation);
                    float len = (float) Math.sqrt((dx * dx) + (dy * dy));
                    float td = ((float) Math.atan2(dy, dx)) + rad;
                    dx = (int) (len * Math.cos(td));
                    dy = (int) (len * Math.sin(td));
                }
                // Only a real move stamps lastUpdateTime and the shared lastDrawTime; a (0, 0)
                // redraw does not.
                markUpdated();
                lastDrawTime = lastFrameTime;
            }
            boolean outer = context != null;
            Canvas c = outer ? context : surfaceHolder.lockCanvas();
            if (c != null) {
                // At most once per 100 ms of drawing, gcCheckTask is posted to run 1500 ms later.
                if (lastFrameTime > lastPostTime + 100) {
                    lastPostTime = lastFrameTime;
                    handler.postDelayed(gcCheckTask, 1500);
                }
                // _vh equals viewHeight, so the pinch pivot below works out to (lastTouchX,
                // lastTouchY).
                int _vh = viewHeight;
                // While a pinch is in progress, its preview scale is applied to the whole canvas
                // around the pinch focus. The real zoom changes only when the pinch ends.
                if (gestureTracker.isPinching()) {
                    c.scale(gestureTracker.getScale(), gestureTracker.getScale(), (float) lastTouchX, (float) ((lastTouchY * viewHeight) / _vh) - (float) (viewHeight - _vh));
                }
                // The canvas is turned by -rotation about the view center before the map is drawn.
                if (rotation != 0) {
                    c.rotate(-rotation, halfViewWidth, halfViewHeight);
                }
                c.drawColor(Color.WHITE);
                drawMap(c, dx, dy, halfViewWidth, halfViewHeight, viewWidth, _vh, zoomLevel);
                if (!outer) {
                    surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }

    /**
     * Moves the center by the delta, so this is the step that actually pans. It then draws every
     * tile that overlaps the view, the GPS history and the current position. Pixel offsets convert
     * to microdegrees through imgWidthPerDegree and imgHeightPerDegree, which are pixels per
     * degree. Nothing is drawn or moved when either of those values is 0.
     */
    private void drawMap(Canvas onCanvas, int deltaX, int deltaY, int halfWidth, int halfHeight, int width, int height, int zoomLevel) {
        boolean mScale = false;
        // tile step in pixels, taken from the unscaled view size
        int tileWidth = width + 30;
        int tileHeight = height + 30;
        // With a zoom other than 1, the canvas is scaled and all sizes and deltas are divided by
        // zoom, so the tile math runs in unzoomed map pixels. Zoom 2 turns a view 320 px wide into
        // 160 map pixels.
        if (zoom != 1.0f) {
            onCanvas.save();
            onCanvas.scale(zoom, zoom);
            mScale = true;
            halfWidth = (int) (((float) halfWidth) / zoom);
            halfHeight = (int) (((float) halfHeight) / zoom);
            width = (int) (((float) width) / zoom);
            height = (int) (((float) height) / zoom);
            deltaX = (int) (((float) deltaX) / zoom);
            deltaY = (int) (((float) deltaY) / zoom);
        }
        int imgWidthPerDegree;
        int imgHeightPerDegree;
        if (mapMode != 7) {
            int[] ar = ImageLoader.getImagePerDegree(this.mapActivity, mapMode, centerX, centerY, zoomLevel);
            imgWidthPerDegree = ar[0];
            imgHeightPerDegree = ar[1];
        } else {
            imgWidthPerDegree = mapActivity.imgWidthPerDegree;
            imgHeightPerDegree = mapActivity.imgHeightPerDegree;
        }
        if (imgWidthPerDegree != 0 && imgHeightPerDegree != 0) {
            // Microdegrees covered by one tile step; for example, 350 px at 10,000 px per degree
            // gives 35,000.
            float cropWidthPerDegree = ((float) tileWidth) * 1000000.0f;
            cropWidthPerDegree /= (float) imgWidthPerDegree;
            float cropHeightPerDegree = ((float) tileHeight) * 1000000.0f;
            cropHeightPerDegree /= (float) imgHeightPerDegree;
            // Converts the pixel delta to microdegrees. Y is negated because screen y grows
            // downward while latitude grows northward. A 20 px drag at 10,000 px per degree moves
            // the center 2,000.
            centerX += (deltaX * 1000000) / imgWidthPerDegree;
            centerY += (-deltaY * 1000000) / imgHeightPerDegree;
            // Keeps longitude within ±180 degrees by wrapping one full turn across the
            // antimeridian.
            if (centerX <= -180000000) {
                logDebug("*cx-WE");
                centerX += 360000000;
            } else if (centerX >= 180000000) {
                logDebug("*cx-EW");
                centerX -= 360000000;
            }
            // Visible bounds in microdegrees; top is the north edge, so it is larger than bottom.
            int left = centerX - ((halfWidth * 1000000) / imgWidthPerDegree);
            int top = centerY + ((halfHeight * 1000000) / imgHeightPerDegree);
            int right = centerX + ((halfWidth * 1000000) / imgWidthPerDegree);
            int bottom = centerY - ((halfHeight * 1000000) / imgHeightPerDegree);
            // Tile n is centered at prevXe6 + n × tile span, and likewise for y. Rounding an
            // edge's offset divided by the span therefore gives the tile that contains that edge.
            // tileY starts at the north edge and counts down to yEnd.
            int prevXe6 = mapActivity.prevXe6;
            int prevYe6 = mapActivity.prevYe6;
            // tile index range covering the visible area
            int xStart = Math.round(((float) (left - prevXe6)) / cropWidthPerDegree);
            int tileY = Math.round(((float) (top - prevYe6)) / cropHeightPerDegree);
            int xEnd = Math.round(((float) (right - prevXe6)) / cropWidthPerDegree);
            int yEnd = Math.round(((float) (bottom - prevYe6)) / cropHeightPerDegree);
            // pixel position of the first tile
            int startDrawX = imgWidthPerDegree * (((int) (cropWidthPerDegree * xStart)) + prevXe6 - ((int) (1000000.0f * tileWidth / 2.0f / imgWidthPerDegree)) - left) / 1000000;
            // Pixel y of the top edge of row tileY. The distance in pixels from the north edge to
            // the tile's south edge gives the tile's bottom, and tileHeight is subtracted from
            // that. startDrawX is likewise the left edge of tile xStart, taken as its center minus
            // half a tile and measured from left.
            int drawY = imgHeightPerDegree * (top - (((int) (cropHeightPerDegree * tileY)) + prevYe6 - ((int) (1000000.0f * tileHeight / 2.0f / imgHeightPerDegree)))) / 1000000 - tileHeight;
            if (WMapAct2.debugEnabled) {
            }
            // Rows go north to south (tileY falls, drawY rises) and columns go west to east. Each
            // step moves one tileWidth or tileHeight in pixels.
            while (tileY >= yEnd) {
                int x = xStart;
                int drawX = startDrawX;
                while (x <= xEnd) {
                    // A refresh pass queues each visible tile for a background reload even when it
                    // is cached, so the cached copy keeps drawing in the meantime.
                    if (this.needsTileRefresh) {
                        this.tileLoader.enqueueBackground(x, tileY, zoomLevel, centerX, centerY, this.tileCallback);
                        if (WMapAct2.debugEnabled) {
                            logDebug("expire:" + x + "," + tileY + "," + zoomLevel);
                        }
                    }
                    Bitmap image = this.tileLoader.getCachedImage(x, tileY, zoomLevel);
                    if (image != null) {
                        Integer alpha;
                        Paint p;
                        // Tiles that are still fading draw with their own alpha. The emptiness
                        // check skips the key lookup when nothing is fading.
                        if (!this.fadingTiles.isEmpty() && (alpha = (Integer) this.fadingTiles.get(ImageLoader.coordKey(x, tileY, zoomLevel))) != null) {
                            p = fadePaint;
                            p.setAlpha(alpha.intValue());
                        } else {
                            p = null;
                        }
                        onCanvas.drawBitmap(image, (float) drawX, (float) drawY, p);
                    } else {
                        // A tile that is not cached is queued and skipped for this frame, so the
                        // white background shows in its place; tileCallback is passed along with
                        // the request.
                        this.tileLoader.enqueue(x, tileY, zoomLevel, centerX, centerY, this.tileCallback);
                    }
                    x++;
                    drawX += tileWidth;
                }
                tileY--;
                drawY += tileHeight;
            }
            // Cleared only after the whole grid has been walked, so one pass covers every visible
            // tile.
            this.needsTileRefresh = false;
            int cropHorizontalSpan = right - left;
            int cropVerticalSpan = top - bottom;
            // The spans are divisors in the overlay projection below.
            if (cropHorizontalSpan == 0 || cropVerticalSpan == 0) {
                return;
            }
            // Overlays are drawn without the zoom scale, so the sizes go back to screen pixels and
            // the ball bitmaps keep the same size at any zoom.
            if (mScale) {
                onCanvas.restore();
                halfWidth = (int) (((float) halfWidth) * zoom);
                halfHeight = (int) (((float) halfHeight) * zoom);
                width *= zoom;
                height *= zoom;
            }
            // Draws the GPS history unless trackingState is 2, reading entries until the first (0,
            // 0) pair. Entry i uses ballPaints[i], so at most ten entries fit the paint table.
            if (this.mapActivity.trackingState != 2) {
                int[] xHistory = this.mapActivity.gpsXHistory;
                int[] yHistory = this.mapActivity.gpsYHistory;
                if (xHistory != null && yHistory != null) {
                    for (int i = 0; i < xHistory.length; i++) {
                        int xe6 = xHistory[i];
                        int ye6 = yHistory[i];
                        if (xe6 == 0 && ye6 == 0) {
                            break;
                        }
                        // Points strictly inside the bounds are projected linearly. With left 0,
                        // right 40,000 and width 320, a point at 10,000 lands at x 80.
                        if (xe6 > left && xe6 < right && ye6 > bottom && ye6 < top) {
                            int canvasX = (int) ((xe6 - left) * ((float) width) / cropHorizontalSpan);
                            int canvasY = (int) ((top - ye6) * ((float) height) / cropVerticalSpan);
                            onCanvas.drawBitmap(ballHighlightBitmap, (float) (canvasX - this.ballRadius), (float) (canvasY - this.ballRadius), this.ballPaints[i]);
                        }
                    }
                }
            }
            // A position of (0, 0) means there is none. When the position is inside the view,
            // mapController draws it once started; otherwise the plain ball bitmap is centered on
            // it.
            if (this.mapActivity.gpsXe6 != 0 || this.mapActivity.gpsYe6 != 0) {
                int ax = this.mapActivity.gpsXe6;
                int ay = this.mapActivity.gpsYe6;
                if (ax > left && ax < right && ay > bottom && ay < top) {
                    int displayX = (int) ((ax - left) * ((float) width) / cropHorizontalSpan);
                    int displayY = (int) (((float) height) * (top - ay) / cropVerticalSpan);
                    if (this.mapActivity.mapController.started) {
                        this.mapActivity.mapController.draw(this.mapActivity, onCanvas, displayX, displayY);
                    } else {
                        onCanvas.drawBitmap(ballBitmap, (float) (displayX - this.ballRadius), (float) (displayY - this.ballRadius), null);
                    }
                }
            }
        }
    }

    /**
     * Raises each fading tile's alpha by 60, drops tiles that reach 256 or more, redraws, and
     * posts a RedrawTask 150 ms later while any remain. A tile that entered at 0 would draw at 60,
     * 120, 180 and 240, then fully opaque. ConcurrentHashMap allows entries to be replaced and
     * removed during the key iteration.
     */
    final void updateFadeIns() {
        if (!(this.fadingTiles == null || this.handler == null)) {
            Iterator it = ((AbstractMap) this.fadingTiles).keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                int value = ((Integer) this.fadingTiles.get(key)).intValue() + 60;
                if (value < 256) {
                    this.fadingTiles.put(key, value);
                } else {
                    this.fadingTiles.remove(key);
                    logDebug("fadein finished:" + key);
                }
            }
            scrollMap(0, 0);
            if (!this.fadingTiles.isEmpty()) {
                this.handler.postDelayed(new RedrawTask(this), 150);
            }
        }
    }

    /**
     * One fling step: each axis loses 2 px of magnitude and snaps to 0 within ±2 (9 → 7, -5 → -3,
     * 2 → 0). The map scrolls by the reduced values, and unless both are 0 a PanTask carrying them
     * is posted 20 ms later.
     */
    final void dampScroll(int kanseiX, int kanseiY) {
        if (this.kanseiActive && this.mapActivity != null && this.handler != null) {
            if (kanseiX > 2) {
                kanseiX -= 2;
            } else if (kanseiX < -2) {
                kanseiX += 2;
            } else {
                kanseiX = 0;
            }
            if (kanseiY > 2) {
                kanseiY -= 2;
            } else if (kanseiY < -2) {
                kanseiY += 2;
            } else {
                kanseiY = 0;
            }
            scrollMap(kanseiX, kanseiY);
            if (kanseiX == 0 && kanseiY == 0) {
                this.kanseiActive = false;
            } else {
                this.handler.postDelayed(new PanTask(this, kanseiX, kanseiY), 20);
            }
        }
    }

    static void logDebug(String msg) {
        if (WMapAct2.debugEnabled) {
            Log.d("**ytwear CyberJpMapView", msg);
        }
    }

    /**
     * Touches within 500 ms of the stored time leave lastTouchTime unchanged.
     */
    private void updateTouchTime() {
        long now = System.currentTimeMillis();
        if (now >= lastTouchTime + 500) {
            lastTouchTime = now;
        }
    }

    private void setCenter(int xe6, int ye6) {
        this.centerX = xe6;
        this.centerY = ye6;
    }

    /**
     * Returns the mode's string resource followed by firstTs for modes 0 and 4, or by the zoom
     * formatted with WSpeedAct.formatDistanceKm for mode 7. Any other mode throws
     * IllegalStateException.
     */
    public String getModeLabel(Context c, int mMapMode, int firstTs) {
        int resId;
        String ts = null;
        switch (mMapMode) {
            case 0:
                resId = R.string.ma_mapmode_c;
                ts = String.valueOf(firstTs);
                break;
            case 4:
                resId = R.string.ma_mapmode_y;
                ts = String.valueOf(firstTs);
                break;
            case 7:
                resId = R.string.ma_mapmode_ex;
                ts = WSpeedAct.formatDistanceKm(zoom);
                break;
            default:
                throw new IllegalStateException("curMapMode=" + mMapMode);
        }
        return c.getString(resId) + " " + ts;
    }

    @Override
    public void onHeadingChanged() {
        scrollMap(0, 0);
    }

    /**
     * Clamps zoom to 0.5–2.0 and limits the pinch scale so zoom × scale stays in that range; at
     * zoom 1.6 the limits are 0.3125 to 1.25. An attached activity is required, because
     * updateMapInfo is called on it.
     */
    public void setZoom(float nzoom) {
        if (nzoom < 0.5f) {
            nzoom = 0.5f;
        } else if (nzoom > 2.0f) {
            nzoom = 2.0f;
        }
        logDebug("nzoom:" + nzoom);
        this.zoom = nzoom;
        gestureTracker.setScaleLimits(0.5f / this.zoom, 2.0f / this.zoom);
        this.mapActivity.updateMapInfo();
        scrollMap(0, 0);
    }

    /**
     * Converts the target to a microdegree offset and then to pixels at the current scale. It
     * animates only when both pixel offsets are under flingThreshold; otherwise it jumps straight
     * to the target.
     */
    public void panTo(float lon, float lat, boolean animated) {
        if (this.mapActivity != null) {
            int imgWidthPerDegree;
            int imgHeightPerDegree;
            if (mapMode != 7) {
                int[] ar = ImageLoader.getImagePerDegree(mapActivity, mapMode, centerX, centerY, this.zoomLevel);
                imgWidthPerDegree = ar[0];
                imgHeightPerDegree = ar[1];
            } else {
                imgWidthPerDegree = mapActivity.imgWidthPerDegree;
                imgHeightPerDegree = mapActivity.imgHeightPerDegree;
            }
            int dx = ((int) (lon * 1000000.0f)) - centerX;
            int dy = ((int) (lat * 1000000.0f)) - centerY;
            int pdx = (dx * imgWidthPerDegree) / 1000000;
            int pdy = (-dy * imgHeightPerDegree) / 1000000;
            if (WMapAct2.debugEnabled) {
                logDebug("pdx,pdy=" + pdx + "," + pdy);
            }
            markUpdated();
            if (animated && Math.abs(pdx) < flingThreshold && Math.abs(pdy) < flingThreshold) {
                animatePanTo(centerX, centerY, dx, dy, panSteps.length, (int) (1000000.0f * lon), (int) (lat * 1000000.0f), panSteps);
            } else {
                centerX = (int) (1000000.0f * lon);
                centerY = (int) (1000000.0f * lat);
                scrollMap(0, 0);
            }
        }
    }


    /**
     * Replaces the tile loader. The old loader is flagged as stopped and dropped, and a new one is
     * built from the view size and the activity's scale and origin, then started. Zoom and the
     * gesture tracker are reset, and a ViewUpdateTask is posted 500 ms later.
     */
    public void setMapMode(int mapMode, int zoomLevel) {
        if (mapActivity != null && handler != null) {
            if (this.tileLoader != null) {
                this.tileLoader.stopped = true;
                this.tileLoader = null;
            }
            this.zoomLevel = zoomLevel;
            this.mapMode = mapMode;
            this.tileLoader = new ImageLoader(this.mapActivity, viewWidth, viewHeight, this.mapActivity.imgWidthPerDegree, this.mapActivity.imgHeightPerDegree, this.mapActivity.prevXe6, this.mapActivity.prevYe6, mapMode, zoomLevel, this.handler, 4, this.mapActivity.mapLock);
            this.tileLoader.setOnLoaded(this.tileCallback);
            this.tileLoader.start();
            lastDrawTime = 0;
            this.zoom = 1.0f;
            this.gestureTracker.reset();
            // Only mode 7 sets the pinch scale limits again, here 0.5 to 2.0 because zoom is back
            // to 1.
            if (mapMode == 7) {
                gestureTracker.setScaleLimits(0.5f / this.zoom, 2.0f / this.zoom);
            }
            this.handler.postDelayed(new ViewUpdateTask(this), 500);
        }
    }

    /**
     * Sets the center in microdegrees without redrawing; only the update time is stamped.
     */
    public void setCenterFloat(WMapAct2 activity, float lon, float lat) {
        setCenter((int) (1000000.0f * lon), (int) (1000000.0f * lat));
        markUpdated();
    }

    /**
     * Must run before drawing. It supplies the view size that drawFrame needs and the activity
     * that other methods check, then builds the loader through setMapMode.
     */
    public void attachMap(WMapAct2 mapActivity, int mapMode, int zoom) {
        logDebug("startImageLoader");
        this.viewWidth = mapActivity.screenWidth;
        this.viewHeight = mapActivity.screenHeight;
        this.halfViewWidth = this.viewWidth / 2;
        this.halfViewHeight = this.viewHeight / 2;
        this.mapActivity = mapActivity;
        setMapMode(mapMode, zoom);
    }

    /**
     * Passes def to the loader's removeExpired and then to setSavedUrl; does nothing when there is
     * no loader.
     */
    public void setTileSource(String def) {
        if (this.tileLoader != null) {
            this.tileLoader.removeExpired(def);
            this.tileLoader.setSavedUrl(def);
        }
    }

    public void markUpdated() {
        this.lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Main redraw entry point; (0, 0) redraws in place.
     */
    public void scrollMap(int dx, int dy) {
        drawFrame(dx, dy, false, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (this.mapActivity != null) {
            if (!this.gestureDetector.onTouchEvent(event)) {
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                updateTouchTime();
                if (action == MotionEvent.ACTION_DOWN) {
                    this.lastTouchX = x;
                    this.lastTouchY = y;
                    this.scrolling = true;
                    // A new touch stops a running fling.
                    if (this.kanseiActive) {
                        logDebug("Kanse scroll canceled");
                        this.kanseiActive = false;
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    this.scrolling = false;
                    // The ACTION_UP that follows a pinch clears the pinch-finished flag and starts
                    // no fling.
                    if (gestureTracker.isPinchFinished()) {
                        gestureTracker.clearPinchFinished();
                    } else if (kanseiEnabled) {
                        // The fling speed on each axis is whichever of the last two deltas has the
                        // larger magnitude in the direction of the newest. {6, 9} gives 9, {-6,
                        // -9} gives -9 and {6, -9} gives 6.
                        int kanseiX = this.recentDeltaX[0] > 0 ? Math.max(this.recentDeltaX[0], this.recentDeltaX[1]) : Math.min(this.recentDeltaX[0], this.recentDeltaX[1]);
                        int kanseiY = this.recentDeltaY[0] > 0 ? Math.max(this.recentDeltaY[0], this.recentDeltaY[1]) : Math.min(this.recentDeltaY[0], this.recentDeltaY[1]);
                        // A fling starts only when either axis exceeds 3 px. Both axes are then
                        // softened through sqrtScale, so 9 becomes 14.
                        if (kanseiX < -3 || kanseiX > 3 || kanseiY < -3 || kanseiY > 3) {
                            kanseiX = sqrtScale(this.mapActivity, kanseiX);
                            kanseiY = sqrtScale(this.mapActivity, kanseiY);
                            logDebug("start kansei:" + kanseiX + "," + kanseiY);
                            this.kanseiActive = true;
                            dampScroll(kanseiX, kanseiY);
                        }
                    }
                } else if (this.scrolling && action == MotionEvent.ACTION_MOVE) {
                    int dx;
                    int dy;
                    // After a pinch ends, moves are ignored until ACTION_UP clears the flag, so
                    // the finger still down does not pan the map.
                    if (gestureTracker.isPinching() || !gestureTracker.isPinchFinished()) {
                        if (gestureTracker.isPinching()) {
                            // A pinch pans by the movement of its focus and updates scale and
                            // angle. Rotation changes only beyond 10 degrees, so small twists
                            // during a zoom do not turn the map.
                            Pair<Integer, Integer> position = gestureTracker.getFocus(event);
                            dx = this.gestureTracker.getFocusX() - position.first;
                            dy = this.gestureTracker.getFocusY() - position.second;
                            this.gestureTracker.setFocus(position);
                            this.lastTouchX = position.first;
                            this.lastTouchY = position.second;
                            this.gestureTracker.updateScale(event);
                            this.gestureTracker.updateAngle(event);
                            int curDegree = this.gestureTracker.getRotationDegrees();
                            if (Math.abs(curDegree) > 10) {
                                this.rotation = this.baseRotation + curDegree;
                                logDebug("rotationDegree=" + this.rotation);
                            }
                        } else {
                            // The delta is the previous position minus the current one, so
                            // dragging the finger 10 px to the right gives dx -10 and the center
                            // moves west.
                            dx = this.lastTouchX - x;
                            dy = this.lastTouchY - y;
                            this.lastTouchX = x;
                            this.lastTouchY = y;
                        }
                        scrollMap(dx, dy);
                        if (kanseiEnabled) {
                            // Shifts the two-entry delta history that ACTION_UP reads.
                            this.recentDeltaX[1] = this.recentDeltaX[0];
                            this.recentDeltaX[0] = dx;
                            this.recentDeltaY[1] = this.recentDeltaY[0];
                            this.recentDeltaY[0] = dy;
                        }
                    }
                } else if (gestureTracker.isPointerDown(action)) {
                    logDebug("ACTION_POINTER_DOWN");
                    // A pinch begins only with at least two pointers and only when the tracker
                    // accepts it.
                    if (gestureTracker.getPointerCount(event) >= 2 && gestureTracker.startPinch(event)) {
                        logDebug("pinch start");
                    }
                } else if (gestureTracker.isPointerUp(action)) {
                    logDebug("ACTION_POINTER_UP");
                    logDebug("pinch finish");
                    this.gestureTracker.finishPinch();
                    // Restarts drag tracking from the pinch focus so the next move does not jump.
                    this.lastTouchX = this.gestureTracker.getFocusX();
                    this.lastTouchY = this.gestureTracker.getFocusY();
                    // Mode 7 folds the pinch scale into zoom. Other modes convert it to a whole
                    // zoom-level step: scale 1.5 requests -1, and a scale from 0.9 to 1.1 requests
                    // nothing.
                    if (this.mapMode == 7) {
                        setZoom(this.zoom * this.gestureTracker.getScale());
                    } else {
                        float rate = this.gestureTracker.getScale();
                        logDebug("Zoom change by pinch:" + rate);
                        int plus = zoomLevelFor(rate, 0);
                        if (plus != 0) {
                            this.mapActivity.requestZoom(plus);
                        }
                    }
                    // Normalizes by one full turn into 0–359 (370 → 10, -15 → 345) and commits the
                    // result as the new base.
                    if (this.rotation != this.baseRotation) {
                        if (this.rotation >= 360) {
                            this.rotation -= 360;
                        } else if (this.rotation < 0) {
                            this.rotation += 360;
                        }
                        this.baseRotation = this.rotation;
                        logDebug("fixRotationDegree=" + this.baseRotation);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        logDebug("surfaceChanged");
        // Resets the shared last draw time and takes focus so the view receives input.
        lastDrawTime = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        logDebug("surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        logDebug("surfaceDestroyed");
        // Drops the loader after flagging it stopped, and detaches the activity. onTouchEvent,
        // panTo and setMapMode then return without doing any work.
        if (this.tileLoader != null) {
            this.tileLoader.stopped = true;
            this.tileLoader = null;
        }
        this.mapActivity = null;
    }
}
