/*
 * Reads a whole cached image file into a byte array, finding it by a unique id and a format number
 * under the app cache directory. load builds the path with getCacheFilePath, copies the file in
 * chunks through one static buffer, and returns null on any miss or read error. getCacheFilePath
 * creates the "ic" directory when absent, so even a failed load leaves it in place.
 */
package com.selrovio.ytlog_wear;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Reads cached images from the app's cache directory. */
public class ImageCacheStorage {
  /** Reused byte[] for file reading. */
  private static byte[] readBuffer = new byte[1024];
  
  private static void logDebug(String mes){
  	if (WMapAct2.debugEnabled) Log.d("**chiz ImageCacheStorage", mes);
  }

  /**
   * Loads a locally cached image.
   */
  public static byte[] load(Context context, String uniqueId, int format) {
    // Stays null when the file is missing or a read fails, so callers must treat null as a cache
    // miss.
    byte[] retVal = null;
    FileInputStream ins = null;
    ByteArrayOutputStream bos = null;
    try {
      String fileName = getCacheFilePath(context, uniqueId, format);
      ins = new FileInputStream(fileName);
      bos = new ByteArrayOutputStream();
      
      int bytesRead;
      // Copies up to 1024 bytes per read until read returns -1 at end of file.
      while ((bytesRead = ins.read(readBuffer)) != -1) {
        bos.write(readBuffer, 0, bytesRead);
      }
      
      retVal = bos.toByteArray();
      
      logDebug("Loaded from cache dir:" + fileName);
    }
    catch (FileNotFoundException e) {
      // expected if no such file exists yet.
    }
    catch (IOException e) {
      // ignore
    }
    finally {
      if (null != ins) {
        try { ins.close(); } catch (IOException ie) { /* ignore. */ }
      }
      if (null != bos) {
        try { bos.close(); } catch (IOException ie) { /* ignore. */ }
      }
    }
    
    return retVal;
  }
  
  public static String getCacheFilePath(Context context, String uniqueId, int format) {
    File cacheDir = context.getCacheDir();
    
    // Every cached image lives in the "ic" subdirectory of the cache directory.
    File mapsDir = new File(cacheDir, "ic");
    if (!mapsDir.exists()){
      mapsDir.mkdirs();
    }
    
    // Example: uniqueId "abc" with format 2 gives the file "abc-2" inside "ic", so one id can have
    // a separate file for each format.
    File retVal = new File(mapsDir, uniqueId + "-" + format);
    
    return retVal.getAbsolutePath();
  }
}
