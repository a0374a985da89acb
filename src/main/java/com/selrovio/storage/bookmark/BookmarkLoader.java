package com.selrovio.storage.bookmark;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's bookmarks, one "latE6 TAB lonE6 TAB name" line each in a file of the app.
 */
public class BookmarkLoader {

    /**
     * One stored line; the coordinates stay in degrees times 1E6, as the file holds them.
     */
    public static class Bookmark {
        public final int latE6;
        public final int lonE6;
        public final String name;

        Bookmark(int latE6, int lonE6, String name) {
            this.latE6 = latE6;
            this.lonE6 = lonE6;
            this.name = name;
        }
    }

    /**
     * A file in the app's private files directory; add() creates it with the first bookmark.
     */
    private static File file(Context context) {
        return context.getFileStreamPath("bookmarks.tsv");
    }

    /**
     * An empty list until the first bookmark is stored.
     */
    public static List<Bookmark> load(Context context) throws BookmarkLoadException {
        List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        File f = file(context);
        if (!f.exists()) {
            return bookmarks;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                // Blank lines are skipped, so an empty line does not fail the load.
                if (TextUtils.isEmpty(line)) continue;
                // The limit of 3 keeps any tab inside the name in the third column. A line with
                // fewer than three columns or a non-integer coordinate throws, which fails the
                // whole load.
                String[] col = line.split("\t", 3);
                bookmarks.add(new Bookmark(Integer.parseInt(col[0]), Integer.parseInt(col[1]), col[2]));
            }
        } catch (IOException | RuntimeException e) {
            throw new BookmarkLoadException(e);
        }
        return bookmarks;
    }

    /**
     * A line break or tab in the name is stored as a space, so that the bookmark keeps its line.
     */
    public static void add(Context context, int latE6, int lonE6, String name) throws IOException {
        name = name.replaceAll("[\\r\\n\\t]", " ");
        // Opened in append mode, so earlier bookmarks stay and a missing file is created.
        try (FileOutputStream os = new FileOutputStream(file(context), true)) {
            os.write((latE6 + "\t" + lonE6 + "\t" + name + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }
}
