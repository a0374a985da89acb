/*
 * Hands out one lazily created BitmapFactory.Options with library defaults, shared by every
 * instance; ImageIoUtil picks it when the SDK version is 3 or lower.
 */
package com.selrovio.ytlog_wear;

import android.graphics.BitmapFactory;

/** Default implementation. */
class DefaultBitmapOptionsProvider implements BitmapOptionsProvider {
  /**
   * Static, so all instances return the same object; a caller that changes a field changes it for
   * every later decode.
   */
  private static BitmapFactory.Options sharedOptions = null;

  @Override
  public synchronized BitmapFactory.Options getOptions() {
    if (null == sharedOptions) {
      sharedOptions = new BitmapFactory.Options();
    }
    return sharedOptions;
  }
}
