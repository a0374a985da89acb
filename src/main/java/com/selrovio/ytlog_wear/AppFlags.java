package com.selrovio.ytlog_wear;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * What the phone app may do: the stored premium flag, which companion apps are installed, and the
 * pieces that the billing setup needs.
 */
public class AppFlags {

    private static final String GOLD_PACKAGE = "com.selrovio.ytlog_g";
    private static final String CHIZROID_PACKAGE = "com.selrovio.chizroid";

    /**
     * Set only by the billing listeners, after a verified purchase.
     */
    public static boolean isPremium(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // False until setPremium(true) has been committed.
        return sp.getBoolean("PRM", false);
    }

    static void setPremium(Context context, boolean premium) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("PRM", premium);
        // commit() writes before returning, so the flag is on disk before the caller goes on.
        e.commit();
    }

    public static boolean isGoldInstalled(Context context) {
        return isInstalled(context, GOLD_PACKAGE);
    }

    public static boolean isChizroidCompatible(Context context) {
        return isInstalled(context, CHIZROID_PACKAGE);
    }

    /**
     * Any installed version counts; a missing package raises NameNotFoundException.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The developer payload of a purchase: a SHA-256 digest of the package name, the text and the
     * bytes, in hex.
     */
    public static String computeHash(Context context, String s, byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The order is package name, then s, then bytes; changing the order or any input gives
            // a different digest.
            md.update(context.getPackageName().getBytes(StandardCharsets.UTF_8));
            md.update(s.getBytes(StandardCharsets.UTF_8));
            md.update(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Two lowercase hex digits per byte, so the 32-byte digest becomes 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static Context getBillingContext(Context context) {
        return context;
    }

    /**
     * The hidden pieces of the billing key are not part of this source tree; the billing stand-in
     * checks no key.
     */
    public static String getBillingPrefix(Context context) {
        return "";
    }

    public static String getBillingSuffix(Context context) {
        return "";
    }
}
