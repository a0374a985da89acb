/*
 * Supplies the BitmapFactory.Options that ImageIoUtil passes to each bitmap decode.
 */
package com.selrovio.ytlog_wear;

import android.graphics.BitmapFactory;

interface BitmapOptionsProvider {
  public BitmapFactory.Options getOptions();
}
