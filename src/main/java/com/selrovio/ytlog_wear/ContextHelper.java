package com.selrovio.ytlog_wear;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Facts about the device and this app's package that both halves read.
 */
public class ContextHelper {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * True for a debuggable build, which turns on the debug logging.
     */
    public static boolean isDebugEnabled(Context context) {
        // FLAG_DEBUGGABLE comes from the built package, so this depends on the build, not on a
        // setting.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static String getVersionName(Context context) {
        try {
            // versionName can be null when the manifest gives none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is not expected to be missing; "" spares callers the checked
            // exception.
            return "";
        }
    }
}
