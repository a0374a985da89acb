package com.selrovio.ytlog_wear;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of a companion app.
 */
class StoreLinkListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final String packageName;

    StoreLinkListener(Activity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The market: scheme is handled by the store app; if no app can handle it, startActivity
        // throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
