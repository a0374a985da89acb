/*
 * Hands out one lazily created BitmapFactory.Options with inPurgeable set, shared by every
 * instance; ImageIoUtil picks it when the SDK version is above 3.
 */
package com.selrovio.ytlog_wear;

import android.annotation.TargetApi;
import android.graphics.BitmapFactory;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.DONUT)
class PurgeableBitmapOptionsProvider implements BitmapOptionsProvider {
  private static BitmapFactory.Options sharedOptions = null;

  @Override
  public synchronized BitmapFactory.Options getOptions() {
    if (null == sharedOptions) {
      sharedOptions = new BitmapFactory.Options();
      sharedOptions.inPurgeable = true;
    }
    return sharedOptions;
  }
}
