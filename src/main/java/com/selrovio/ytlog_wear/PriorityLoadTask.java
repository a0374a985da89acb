/*
 * Queued work for one tile at the loader's priority zoom. It reads the tile from disk storage and
 * asks for a fresh image when nothing is stored or the tile is marked START. A stored bitmap goes
 * into the memory cache and the loader's onLoaded runnable is posted, even when a reload was also
 * requested.
 */
package com.selrovio.ytlog_wear;

import android.graphics.Bitmap;

class PriorityLoadTask implements Runnable {

    final ImageLoader loader;
    final int zoom;
    final int tileX;
    final int tileY;
    final String key;
    final int imgOffsetX;
    final int imgOffsetY;

    PriorityLoadTask(ImageLoader ld, int zoom, int x, int y, String key, int ox, int oy) {
        this.loader = ld;
        this.zoom = zoom;
        this.tileX = x;
        this.tileY = y;
        this.key = key;
        this.imgOffsetX = ox;
        this.imgOffsetY = oy;
    }

    @Override
    public void run() {
        // Checked at run time because the task may wait in QueueRunner; only tiles at the current
        // priority zoom are loaded.
        if (this.loader.cache == null || this.zoom != this.loader.priority) return;
        Bitmap cached = this.loader.getCachedBitmap(this.tileX, this.tileY, this.zoom);
        Integer state = (Integer) this.loader.stateMap.get(this.key);
        boolean needsRequest = (cached == null || ImageLoader.STATE_START.equals(state));
        if (needsRequest) {
            this.loader.requestLoad(this.tileX, this.tileY, this.zoom, this.imgOffsetX, this.imgOffsetY);
        }
        if (cached != null) {
            this.loader.cache.put(this.key, cached);
            this.loader.handler.post(this.loader.onLoaded);
            ImageLoader.log("pri-cached2:" + this.tileX + "," + this.tileY + "," + this.zoom);
        }
    }
}
