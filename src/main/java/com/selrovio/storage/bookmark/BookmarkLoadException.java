package com.selrovio.storage.bookmark;

/**
 * The bookmark file exists but cannot be read.
 */
public class BookmarkLoadException extends Exception {
    /**
     * The cause is the read failure or the parse failure of a malformed line.
     */
    public BookmarkLoadException(Exception cause) {
        super(cause);
    }
}
