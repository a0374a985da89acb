package com.selrovio.ytlog_wear;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Asks YTLog Gold, through its content provider, for its tracking state and gives it commands.
 */
public class GoldClient {

    /**
     * The authority YTLog Gold's provider answers on.
     */
    private static final Uri URI = Uri.parse("content://com.selrovio.ytlog_g.wear");

    /**
     * Thrown when YTLog Gold does not answer.
     */
    public static class NotAnsweringException extends Exception {
    }

    /**
     * 0 stopped, 1 recording without a fix, 2 recording, 5 paused.
     */
    public static int getTrackingState(Context context) throws NotAnsweringException {
        // null when the provider is missing or gives no answer.
        String r = call(context, "state");
        if (r == null) {
            throw new NotAnsweringException();
        }
        // An answer that is not a number throws NumberFormatException, not NotAnsweringException.
        return Integer.parseInt(r);
    }

    /**
     * The answer to a command, "" when there is none.
     */
    public static String command(Context context, String cmd) {
        String r = call(context, cmd);
        return r == null ? "" : r;
    }

    private static String call(Context context, String method) {
        try {
            Bundle b = context.getContentResolver().call(URI, method, null, null);
            // The answer is the string under "r"; a null bundle counts as no answer.
            return b == null ? null : b.getString("r");
        } catch (IllegalArgumentException e) {
            // No provider for the authority: YTLog Gold is not installed.
            return null;
        }
    }
}
