/*
 * Notified by OrientationListener when the compass bearing moves by 4 degrees or more.
 */
package com.selrovio.ytlog_wear;

public interface HeadingCallback {
    void onHeadingChanged();
}
