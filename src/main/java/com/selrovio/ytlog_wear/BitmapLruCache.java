/*
 * Keeps decoded tile bitmaps in insertion order and evicts the oldest once more than
 * ImageLoader.CACHE_SIZE entries are held, recycling the evicted bitmap. A successful get
 * re-inserts its entry, so the order follows recent reads and the least recently read bitmap
 * leaves first.
 */
package com.selrovio.ytlog_wear;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

class BitmapLruCache extends LinkedHashMap {

    final ImageLoader loader;

    BitmapLruCache(ImageLoader ld, int capacity) {
        super(capacity);
        this.loader = ld;
    }

    @Override
    public Object get(Object key) {
        return touchBitmap(key);
    }

    public Bitmap touchBitmap(Object key) {
        Bitmap val = (Bitmap) super.get(key);
        if (val != null) {
            // Removing and putting back moves the key to the end of the order without changing the
            // size, so this re-insert never evicts anything.
            remove(key);
            put((String) key, val);
        }
        return val;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        // The limit is ImageLoader.CACHE_SIZE, not the capacity given to the constructor.
        if (size() > ImageLoader.CACHE_SIZE) {
            Bitmap evicted = (Bitmap) eldest.getValue();
            evicted.recycle();
            eldest.setValue(null);
            return true;
        }
        return false;
    }
}
