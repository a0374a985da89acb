/*
 * Background thread that turns the map view's tile requests into bitmaps. Callers enqueue a
 * coordinate key with a callback and image offsets. run keeps calling processQueue while requests
 * are pending; processQueue posts callbacks for tiles already in the memory cache or disk storage,
 * and hands tiles at the priority zoom to a QueueRunner as PriorityLoadTasks. Those tasks call
 * requestLoad, which sends an image request through MobileMessenger while holding a permit from a
 * shared semaphore. stateMap marks tiles to reload (START) and reloads already sent (LOADING).
 */
package com.selrovio.ytlog_wear;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.selrovio.ytlog_wear.data.TileInfo;
import com.selrovio.ytlog_wear.data.TileLayout;
import com.selrovio.ytlog_wear.data.WearDataListenerService;
import com.selrovio.ytlog_wear.data.MobileMessenger;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ImageLoader extends Thread {
    /**
     * State values stored in stateMap; they are compared with equals because the map holds Integer
     * objects.
     */
    final static Integer STATE_START = 1;
    private final static Integer STATE_LOADING = 2;
    /**
     * Entry limit read by BitmapLruCache.removeEldestEntry.
     */
    final static int CACHE_SIZE;

    static {
        CACHE_SIZE = 10;
        log("BITMAP_CACHE_SIZE=" + CACHE_SIZE);
    }

    /**
     * Zoom level whose tiles are submitted for loading; queued tiles at other zooms get their
     * callback posted without any load.
     */
    int priority;
    /**
     * Posted on handler by PriorityLoadTask after it caches a stored bitmap.
     */
    Runnable onLoaded;
    /**
     * Synchronized BitmapLruCache keyed by coordKey strings.
     */
    Map cache;
    Handler handler;
    /**
     * Ends run's loop and cuts processQueue short when set; volatile so that a write from another
     * thread is seen.
     */
    volatile boolean stopped;
    private Context context;
    private QueueRunner queueRunner;
    private int viewWidth;
    private int viewHeight;
    private int mapWidth;
    private int mapHeight;
    private int offsetX;
    private int offsetY;
    private int mapMode;
    /**
     * Shared limit on outgoing requests; requestLoad waits up to 10 seconds for a permit and gives
     * up without one.
     */
    private Semaphore loadSemaphore;
    private MobileMessenger mapFetcher;
    /**
     * Released by enqueue, so run's one-second wait ends early when work arrives.
     */
    private final Semaphore wakeSemaphore = new Semaphore(1);
    /**
     * coordKey to callback for each waiting tile; a negative zoom in the key marks a reload
     * request.
     */
    private ConcurrentHashMap pendingRequests;
    /**
     * coordKey to Pair of image offsets, kept in step with pendingRequests.
     */
    private ConcurrentHashMap pendingPairs;
    ConcurrentHashMap stateMap;
    /**
     * Last download handed over by setSavedUrl and taken once by takeSavedUrl; both hold lock.
     */
    private String savedUrl;
    private Object lock = new Object();

    public ImageLoader(Context context, int viewWidth, int viewHeight, int mapWidth, int mapHeight, int offsetX
            , int offsetY, int mapMode, int priority, Handler handler, int queueSize, Semaphore loadSemaphore) {
        this.handler = handler;
        this.context = context;
        // The 30-pixel margin enlarges the requested image and also scales the pixel position
        // computed in requestLoad.
        this.viewWidth = viewWidth + 30;
        this.viewHeight = viewHeight + 30;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.mapMode = mapMode;
        this.priority = priority;
        this.loadSemaphore = loadSemaphore;
        // Wrapped because this loader's thread and the QueueRunner thread both read and write the
        // cache.
        this.cache = Collections.synchronizedMap(new BitmapLruCache(this, CACHE_SIZE));
        this.pendingRequests = new ConcurrentHashMap();
        this.pendingPairs = new ConcurrentHashMap();
        this.stateMap = new ConcurrentHashMap();
        this.queueRunner = new QueueRunner(queueSize);
        // The queue thread starts here, so tasks can be submitted before this loader's own thread
        // is started.
        this.queueRunner.start();
        this.mapFetcher = new MobileMessenger(context, false);
    }

    /**
     * Static synchronized, so disk reads and decodes from all loaders run one at a time.
     */
    public static synchronized Bitmap loadBitmap(Context context, String key, int mode) {
        return ImageIoUtil.decodeBitmap(ImageCacheStorage.load(context, key, mode));
    }

    /**
     * Key format "x y z": coordKey(12, 5, 14) is "12 5 14"; parseCoords reverses it.
     */
    public static String coordKey(int x, int y, int z) {
        return String.valueOf(x) + " " + String.valueOf(y) + " " + String.valueOf(z);
    }

    public static void clearDiskCache(Context context) {
        // The path for an arbitrary key is built only to find its parent directory, which is then
        // deleted with all its contents.
        String path = ImageCacheStorage.getCacheFilePath(context, "dmy", 0);
        File f = new File(path);
        File directory = f.getParentFile();
        ImageIoUtil.deleteRecursively(directory);
        log("delR:" + directory.getAbsolutePath());
    }

    /**
     * Splits at the first two spaces; output needs at least three slots. Example: "12 5 -14" gives
     * 12, 5 and −14, because parseInt keeps the sign.
     */
    public static void parseCoords(String key, int[] output) {
        int idx1 = key.indexOf(" ");
        output[0] = Integer.parseInt(key.substring(0, idx1));
        int idx2 = key.indexOf(" ", idx1 + 1);
        output[1] = Integer.parseInt(key.substring(idx1 + 1, idx2));
        output[2] = Integer.parseInt(key.substring(idx2 + 1));
    }

    /**
     * Every value must be a Bitmap; the recycled bitmaps are left in the map.
     */
    public static void recycleBitmaps(Map cacheMap) {
        log("freeAllCacheData");
        if (cacheMap == null) {
            log("imageCache == null");
            return;
        }
        int count = 0;
        for (Object obj : cacheMap.values()) {
            Bitmap bmp = (Bitmap) obj;
            bmp.recycle();
            count++;
        }

        log(count + " Bitmaps recycled.");
    }

    /**
     * Lays out a 20000 by 20000 view and returns image width and height times 1,000,000, divided
     * by the centre scales. Example: imageWidth 256 and centerTxScaleX 1000 give 256,000. Mode 7
     * is rejected with an exception.
     */
    public static int[] getImagePerDegree(Context context, int mode, int imgOffsetX, int imgOffsetY, int zoom) {
        if (mode == 7) {
            throw new IllegalArgumentException("mapMode=" + mode);
        }
        TileInfo info = TileLayout.computeLayout(context, mode, 20000, 20000, imgOffsetX, imgOffsetY, zoom);
        return new int[]{
                (int) (info.imageWidth * 1000000.0f / info.centerTxScaleX),
                (int) (info.imageHeight * 1000000.0f / info.centerTyScaleY)
        };
    }

    /**
     * Storage key, e.g. mapImageKey(12, 5, 14) is "V-12-5-14"; coordKey instead names memory-cache
     * and queue entries.
     */
    public static String mapImageKey(int x, int y, int z) {
        return "V-" + String.valueOf(x) + "-" + String.valueOf(y) + "-" + String.valueOf(z);
    }

    static void log(String message) {
        if (WMapAct2.debugEnabled || WearDataListenerService.debugEnabled) {
            Log.d("**ytwear CyberJpImageLoader", message);
        }
    }

    /**
     * Synchronized, so a loader prepares one request at a time. Nothing is sent while a zoom or
     * mode change is requested; the flags are checked again after the semaphore wait, because that
     * wait can last 10 seconds. Each early return and each exception gives back the permit taken.
     */
    synchronized void requestLoad(int x, int y, int z, int offsetX, int offsetY) {
        int tileWidth;
        int tileHeight;
        if (!WMapAct2.zoomRequested && !WMapAct2.modeChangeRequested) {
            try {
                if (this.loadSemaphore == null || !this.loadSemaphore.tryAcquire(10, TimeUnit.SECONDS)) {
                    log("SemOut");
                    return;
                }
            } catch (InterruptedException ex) {
            }
            if (WMapAct2.zoomRequested || WMapAct2.modeChangeRequested) {
                log("blocked2");
                this.loadSemaphore.release();
                return;
            } else {
                String key = coordKey(x, y, z);
                Bitmap cached = getCachedBitmap(x, y, z);
                // A stored tile not marked START needs no request; a START tile is fetched again
                // even though one is stored.
                if (cached != null && !STATE_START.equals(this.stateMap.get(key))) {
                    log("exist");
                    this.loadSemaphore.release();
                    return;
                }
                try {
                    // For mode 7 the constructor's map size is used directly; otherwise the size
                    // comes from getImagePerDegree at this zoom with the given offsets.
                    if (this.mapMode != 7) {
                        int[] res = getImagePerDegree(this.context, this.mapMode, offsetX, offsetY, z);
                        tileWidth = res[0];
                        tileHeight = res[1];
                        log("NEAR:imgWidthPerDegreeForExternal=" + tileWidth + ",imgHeightPerDegreeForExternal=" + tileHeight);
                    } else {
                        tileWidth = this.mapWidth;
                        tileHeight = this.mapHeight;
                    }
                    // Tile index times the enlarged view size over the tile size, plus the
                    // loader's own offset fields; the offsetX and offsetY parameters only feed
                    // getImagePerDegree. Example: x 3, viewWidth 230, tileWidth 46,000,000 gives 3
                    // × 5 = 15, plus offsetX.
                    float vw = 1000000.0f * this.viewWidth;
                    float vh = 1000000.0f * this.viewHeight;
                    int pixelX = (int) (((long) x * (vw / (float) tileWidth))) + this.offsetX;
                    int pixelY = (int) (((long) y * (vh / (float) tileHeight))) + this.offsetY;
                    // Mode 7 always asks for zoom 10.
                    int zoomSend = this.mapMode == 7 ? 10 : z;
                    this.mapFetcher.sendMapImageRequest(this.context, this.viewWidth, this.viewHeight, this.mapMode, pixelX, pixelY, zoomSend, 0, 0, 0, 0, 0, this.mapMode, key);
                    // START becomes LOADING once the request is sent, so removeExpired can later
                    // drop the old cached bitmap for this key.
                    if (STATE_START.equals(this.stateMap.get(key))) {
                        this.stateMap.put(key, STATE_LOADING);
                        log("expireStat:" + key + "->LOADING");
                    }
                } catch (Exception ex2) {
                    // A failed send returns the permit; after a successful send the permit stays
                    // taken.
                    this.loadSemaphore.release();
                    if (WMapAct2.debugEnabled || WearDataListenerService.debugEnabled) {
                        ex2.printStackTrace();
                        log(ex2.toString());
                    }
                }
            }
        } else {
            log("blocked");
        }
    }

    /**
     * Reads from disk storage through loadBitmap under the mapImageKey name, not from the memory
     * cache; null means nothing could be loaded.
     */
    final Bitmap getCachedBitmap(int x, int y, int z) {
        String key = mapImageKey(x, y, z);
        if (WMapAct2.debugEnabled) {
            log("getCachedMapImage:" + x + " " + y + " " + z + ":" + key);
        }
        Bitmap bitmap = loadBitmap(this.context, key, this.mapMode);
        if (WMapAct2.debugEnabled && bitmap == null) {
            log(" ->null");
        }
        return bitmap;
    }

    /**
     * Reads and clears under one lock, so each saved value is returned at most once.
     */
    public String takeSavedUrl() {
        synchronized (this.lock) {
            String url = this.savedUrl;
            this.savedUrl = null;
            return url;
        }
    }

    /**
     * A later enqueue for the same key replaces both the callback and the offsets.
     */
    public void enqueue(int x, int y, int z, int offsetX, int offsetY, Runnable onReady) {
        String key = coordKey(x, y, z);
        // Offsets first: the loader thread takes a request as soon as its callback is stored.
        this.pendingPairs.put(key, new Pair(offsetX, offsetY));
        this.pendingRequests.put(key, onReady);
        if (this.wakeSemaphore != null) {
            this.wakeSemaphore.release();
        }
    }

    /**
     * Makes two passes over pendingRequests. The first turns negative-zoom keys into positive keys
     * marked START, and pulls stored tiles into the memory cache, posting callbacks for ready
     * tiles not marked START. The second posts callbacks for cached tiles, submits tiles at the
     * priority zoom to queueRunner, and posts callbacks for other zooms without loading; every
     * entry it visits leaves the map.
     */
    private void processQueue() {
        int[] coords = new int[3];
        Map<String, Runnable> expiredEntries = new HashMap();
        Map<String, Pair<Integer, Integer>> expiredPairs = new HashMap();
        Iterator<Map.Entry> iter = this.pendingRequests.entrySet().iterator();
        while (iter.hasNext()) {
            if (this.stopped) return;
            Map.Entry pendingEntry = iter.next();
            String key = (String) pendingEntry.getKey();
            parseCoords(key, coords);
            if (coords[2] < 0) {
                // a negative zoom marks a request that must be reloaded
                coords[2] = -coords[2];
                String newKey = coordKey(coords[0], coords[1], coords[2]);
                this.stateMap.put(newKey, STATE_START);
                log("expireStat:" + newKey + "->START");
                // Re-keyed entries are collected and added after the loop, because an insert
                // during iteration might be visited again in this same pass.
                expiredEntries.put(newKey, (Runnable) pendingEntry.getValue());
                expiredPairs.put(newKey, (Pair<Integer, Integer>) this.pendingPairs.get(key));
                iter.remove();
                this.pendingPairs.remove(key);
            } else if (!this.cache.containsKey(key)) {
                Bitmap bitmap = getCachedBitmap(coords[0], coords[1], coords[2]);
                if (bitmap != null) {
                    this.cache.put(key, bitmap);
                    if (!STATE_START.equals(this.stateMap.get(key))) {
                        dispatchEntry(pendingEntry, iter);
                        if (WMapAct2.debugEnabled) {
                            log("pri-cached3:" + coords[0] + "," + coords[1] + "," + coords[2]);
                        }
                    }
                }
            } else if (!STATE_START.equals(this.stateMap.get(key))) {
                dispatchEntry(pendingEntry, iter);
            }
        }
        if (!expiredEntries.isEmpty()) {
            try {
                this.pendingRequests.putAll(expiredEntries);
                this.pendingPairs.putAll(expiredPairs);
            } catch (Exception ex) {
                if (WMapAct2.debugEnabled) {
                    log(ex.toString());
                    ex.printStackTrace();
                }
            }
        }
        Iterator<Map.Entry> iter2 = this.pendingRequests.entrySet().iterator();
        while (iter2.hasNext() && !this.stopped) {
            Map.Entry pendingEntry = iter2.next();
            String key = (String) pendingEntry.getKey();
            parseCoords(key, coords);
            // Cached and not marked START means the tile is ready, so its callback is posted.
            if (this.cache.containsKey(key) && !STATE_START.equals(this.stateMap.get(key))) {
                dispatchEntry(pendingEntry, iter2);
            } else if (coords[2] == this.priority) {
                int px = coords[0];
                int py = coords[1];
                int pz = coords[2];
                Pair<Integer, Integer> pair = (Pair) this.pendingPairs.get(key);
                // Without offsets no task is submitted, but the entry is still removed below.
                if (pair != null) {
                    int ox = (Integer) pair.first;
                    int oy = (Integer) pair.second;
                    this.queueRunner.submit(key, new PriorityLoadTask(this, pz, px, py, key, ox, oy));
                }
                iter2.remove();
            } else {
                // A tile at another zoom is not loaded; its callback is posted at once.
                dispatchEntry(pendingEntry, iter2);
                log("skip pri:" + coords[0] + "," + coords[1] + "," + coords[2]);
            }
        }
    }

    /**
     * Removes the entry and its offsets, then posts the callback only if more than 500 ms have
     * passed since the view's last draw; otherwise the callback is dropped and not retried.
     */
    private void dispatchEntry(Map.Entry entry, Iterator iter) {
        Runnable handler = (Runnable) entry.getValue();
        this.pendingPairs.remove(entry.getKey());
        iter.remove();
        long now = System.currentTimeMillis();
        if (now > CyberJpMapView.lastDrawTime + 500) {
            this.handler.post(handler);
        }
    }

    public void setOnLoaded(Runnable runnable) {
        this.onLoaded = runnable;
    }

    public void setSavedUrl(String url) {
        synchronized (this.lock) {
            this.savedUrl = url;
            log("saved DL:" + url);
        }
    }

    /**
     * FadeInTask treats zero or less as leave to fade without its 500 ms wait.
     */
    public int getPendingCount() {
        return this.pendingRequests.size();
    }

    /**
     * Memory cache only, keyed by coordKey; a hit counts as a use in BitmapLruCache's order.
     */
    public Bitmap getCachedImage(int x, int y, int z) {
        return (Bitmap) this.cache.get(coordKey(x, y, z));
    }

    /**
     * Negating the zoom marks a reload that processQueue turns into a START entry at the positive
     * zoom; zoom 14 is queued as "x y -14". Zoom 0 stays 0 and so is queued as a normal request.
     */
    public void enqueueBackground(int x, int y, int z, int offsetX, int offsetY, Runnable onReady) {
        enqueue(x, y, -z, offsetX, offsetY, onReady);
    }

    /**
     * Only a tile in LOADING, whose reload request has been sent, loses its cached bitmap and its
     * state; the result tells whether that happened.
     */
    public boolean removeExpired(String key) {
        if (STATE_LOADING.equals(this.stateMap.get(key))) {
            this.cache.remove(key);
            this.stateMap.remove(key);
            log("expireStat:" + key + "->removed");
            return true;
        }
        return false;
    }

    /**
     * Drains pendingRequests with repeated processQueue calls, then waits up to a second for a
     * signal from enqueue. On stop it first stops the queue thread so it takes no new tasks, then
     * recycles every cached bitmap and disconnects the messenger.
     */
    @Override
    public void run() {
        log("ImageLoader started.");
        while (!this.stopped) {
            while (!this.pendingRequests.isEmpty() && !this.stopped) {
                processQueue();
            }
            try {
                this.wakeSemaphore.tryAcquire(1000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
            }
        }
        if (this.queueRunner != null) {
            this.queueRunner.setStop();
            this.queueRunner = null;
        }
        recycleBitmaps(this.cache);
        if (this.mapFetcher != null) {
            this.mapFetcher.disconnect();
            this.mapFetcher = null;
        }
        log("ImageLoader stopped.");
    }
}
