/*
 * Reads and writes the phone's settings in the default shared preferences, with each getter
 * supplying its default when a key is absent. Numeric list settings are stored as text and parsed
 * on each read. Map modes and page order are stored as comma-joined numbers, and each is parsed by
 * the getter that matches its saver. The map mode and zoom are stored as ints and written
 * synchronously with commit.
 */
package com.selrovio.ytlog_wear;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The phone's settings: the keys SettingAct edits, with its defaults, and the map state the phone
 * keeps between requests.
 */
public class MobilePrefs {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isAutoGpsOnOpen(Context context) {
        return prefs(context).getBoolean("SW_PASG", true);
    }

    public static boolean isScaleBarShown(Context context) {
        return prefs(context).getBoolean("SW_SSB", true);
    }

    public static boolean isZoomButtonShown(Context context) {
        return prefs(context).getBoolean("SW_SZB", true);
    }

    public static boolean isGpsButtonShown(Context context) {
        return prefs(context).getBoolean("SW_SGB", true);
    }

    public static int getGpsWaitSec(Context context) {
        // The value is stored as text; a stored value that is not a number makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(prefs(context).getString("SW_GTIS", "5"));
    }

    public static int getMapOffSeconds(Context context) {
        return Integer.parseInt(prefs(context).getString("SW_MOT", "30"));
    }

    public static boolean isCountdownRequired(Context context) {
        return prefs(context).getBoolean("SW_RCAV", true);
    }

    public static String getPauseMinutes(Context context) {
        return prefs(context).getString("PTM", "30");
    }

    public static boolean isAllNotifyOn(Context context) {
        return prefs(context).getBoolean("SW_SLN", false);
    }

    /**
     * The map modes the watch may switch to, by index: 0 is mode 0, 1 is mode 4, 2 is mode 7.
     * All are on until the map mode dialog saves other checks.
     */
    public static Set<Integer> getModeSet(Context context) {
        Set<Integer> set = new HashSet<Integer>();
        // TextUtils.split gives an empty array for an empty string, so saving with every box
        // unticked reads back as an empty set rather than failing to parse.
        for (String s : TextUtils.split(prefs(context).getString("SW_UM", "0,1,2"), ",")) {
            set.add(Integer.parseInt(s));
        }
        return set;
    }

    public static boolean[] getMapModeChecks(Context context) {
        Set<Integer> set = getModeSet(context);
        // Only indices 0 to 2 become checks; any others in the set are ignored.
        return new boolean[]{set.contains(0), set.contains(1), set.contains(2)};
    }

    public static void saveMapModeChecks(Context context, boolean[] checks) {
        List<Integer> ticked = new ArrayList<Integer>();
        // Indices of ticked boxes are stored; for example, {true, false, true} is saved as "0,2".
        for (int i = 0; i < checks.length; i++) {
            if (checks[i]) ticked.add(i);
        }
        prefs(context).edit().putString("SW_UM", TextUtils.join(",", ticked)).commit();
    }

    /**
     * The watch's page order as "1,2,3,4,5,6", the form WatchPrefs.getMenuOrder reads.
     */
    public static String getPageOrderText(Context context) {
        return prefs(context).getString("SW_PO", "1,2,3,4,5,6");
    }

    public static List<Integer> getPageOrder(Context context) {
        List<Integer> order = new ArrayList<Integer>();
        for (String s : TextUtils.split(getPageOrderText(context), ",")) {
            order.add(Integer.parseInt(s));
        }
        return order;
    }

    public static void savePageOrder(Context context, Collection<Integer> order) {
        // The text follows the collection's iteration order, so an ordered collection is needed
        // for the order to survive.
        prefs(context).edit().putString("SW_PO", TextUtils.join(",", order)).commit();
    }

    public static int getMapMode(Context context, int def) {
        // def is returned only while no mode has been saved.
        return prefs(context).getInt("MM", def);
    }

    public static void saveMapMode(Context context, int mode) {
        prefs(context).edit().putInt("MM", mode).commit();
    }

    /**
     * 0 until a zoom has been saved.
     */
    public static int getMapZoom(Context context) {
        return prefs(context).getInt("MZ", 0);
    }

    public static void saveMapZoom(Context context, int zoom) {
        prefs(context).edit().putInt("MZ", zoom).commit();
    }
}
