/*
 * Stand-in for Chizroid, the map app that the phone app takes its maps from (a host app and a
 * renderer, not rebuilt here). Its content provider answers "pos" with the centre of the last
 * map it drew (a start point until then), "zoom" with a map mode's zoom table, "geom" with the
 * geometry of its external map (mode 7), and "map" with a plain PNG drawn from the request: a
 * fill per mode, a grid, a centre cross and the centre and zoom as text. It also takes YTLog
 * Gold's alarm-stop broadcast and removes YTLog's alarm files. The host registers it for its
 * authority.
 */
package com.selrovio.chizroid;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MapProvider extends ContentProvider {
    public static final String AUTHORITY = "com.selrovio.chizroid.wear";

    private static final int EXTERNAL_WIDTH = 2048;
    private static final int EXTERNAL_HEIGHT = 2048;
    private static final int EXTERNAL_LON_SPAN = 200000;
    private static final int EXTERNAL_LAT_SPAN = 160000;

    private int lastLon = 139767000;
    private int lastLat = 35681000;
    private int lastMode = 0;

    @Override
    public boolean onCreate() {
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                File dir = new File(Environment.getExternalStorageDirectory(), "com.selrovio/ytlog");
                new File(dir, "arm2").delete();
                new File(dir, "arm2b").delete();
            }
        }, new IntentFilter("com.selrovio.chizroid.ACT_AS"));
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle b = new Bundle();
        if ("pos".equals(method)) {
            b.putIntArray("r", new int[]{lastLon, lastLat, lastMode});
        } else if ("zoom".equals(method)) {
            int mode = extras.getInt("mode");
            b.putIntArray("r", mode == 0 ? descending(18, 5) : mode == 4 ? descending(21, 6) : mode == 7 ? new int[]{20, 10, 5} : null);
        } else if ("geom".equals(method)) {
            b.putInt("w", EXTERNAL_WIDTH);
            b.putInt("h", EXTERNAL_HEIGHT);
            b.putInt("lonSpan", EXTERNAL_LON_SPAN);
            b.putInt("latSpan", EXTERNAL_LAT_SPAN);
            b.putFloat("scale", extras.getInt("zoom") / 10f);
        } else if ("map".equals(method)) {
            b.putByteArray("r", render(extras.getInt("mode"), extras.getInt("w"), extras.getInt("h"),
                    extras.getInt("lon"), extras.getInt("lat"), extras.getInt("zoom")));
        } else {
            return null;
        }
        return b;
    }

    private static int[] descending(int from, int to) {
        int[] table = new int[from - to + 1];
        for (int i = 0; i < table.length; i++) {
            table[i] = from - i;
        }
        return table;
    }

    private byte[] render(int mode, int w, int h, int lon, int lat, int zoom) {
        lastLon = lon;
        lastLat = lat;
        lastMode = mode;

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(mode == 0 ? Color.rgb(232, 245, 233) : mode == 4 ? Color.rgb(255, 248, 225) : Color.rgb(227, 242, 253));
        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        for (int x = 0; x < w; x += 50) {
            canvas.drawLine(x, 0, x, h, paint);
        }
        for (int y = 0; y < h; y += 50) {
            canvas.drawLine(0, y, w, y, paint);
        }
        paint.setColor(Color.RED);
        canvas.drawLine(w / 2f - 10, h / 2f, w / 2f + 10, h / 2f, paint);
        canvas.drawLine(w / 2f, h / 2f - 10, w / 2f, h / 2f + 10, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(14);
        canvas.drawText(lon / 1e6 + "," + lat / 1e6 + " z" + zoom, 4, 16, paint);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
