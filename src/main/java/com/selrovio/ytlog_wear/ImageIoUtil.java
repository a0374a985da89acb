package com.selrovio.ytlog_wear;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Image File I/O Utilities.
 */
public class ImageIoUtil {

  /** Used to decode images into Bitmaps. */
  private static BitmapOptionsProvider options = null;

  /**
   * Decodes an image to a Bitmap.
   */
  public static synchronized Bitmap decodeBitmap(byte[] bitmapBytes) {
    if (bitmapBytes != null) {
      BitmapFactory.Options opts = getOptionsProvider().getOptions();
      // A null return from the decoder (unreadable or unsupported bytes) falls through to the
      // final null, so callers see the same result as for null input.
      Bitmap bitmap = BitmapFactory.decodeByteArray(
        bitmapBytes,
        0,
        bitmapBytes.length,
        opts);

      if (bitmap != null) {
        return bitmap;
      }
    }
    
    return null;
  }

  /**
   * Returns the proper BitmapOptionsProvider based on the Android Runtime.
   */
  private static synchronized BitmapOptionsProvider getOptionsProvider() {
    if (null == options) {
      // API level 3 and below get plain options; newer runtimes get purgeable ones. The chosen
      // provider is cached for the life of the process.
      if (ContextHelper.getSdkVersion() <= 3) {
        options = new DefaultBitmapOptionsProvider();
      }
      else {
        options = new PurgeableBitmapOptionsProvider();
      }
    }
    
    return options;
  }

  /**
   * Recursively deletes the specified directory, or just deletes the file.
   */
  public static final void deleteRecursively(File dirOrFile) {
    if (dirOrFile != null && dirOrFile.exists()) {
      if (dirOrFile.isFile()) {
        // just delete the file
        if (dirOrFile.exists() && !dirOrFile.delete()) {
          //ignore
        }
      } else {
        // delete all the files and sub-folders
        File[] content = dirOrFile.listFiles();
        // listFiles returns null on an I/O error or when the directory is not readable, so the
        // children are skipped and only the folder delete is tried.
        if (content != null) {
          for (int i = 0; i < content.length; i++) {
            deleteRecursively(content[i]);
          }
        }
        
        // delete the folder
        if (dirOrFile.exists() && !dirOrFile.delete()) {
          //ignore
        }
      }
    }
  }

  /**
   * Throws DiskFullException when the IO message mentions "no space"; any other failure, including
   * a target that cannot be opened, is wrapped in RuntimeException.
   */
  public static void writeBytes(File target, byte[] extractedBytes, boolean append) {
    FileOutputStream os = null;
    try {
      os = new FileOutputStream(target.getAbsolutePath(), append);
      os.write(extractedBytes, 0, extractedBytes.length);
    }
    catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    }
    catch (IOException e) {
      //ディスク不足の場合はDiskFullExceptionにする。
      String msg = e.toString();
      // The out-of-space case is recognised only by the message text, so a localized or reworded
      // message is reported as a plain RuntimeException.
      if (msg != null && msg.toLowerCase(Locale.ENGLISH).contains("no space")) {
        throw new DiskFullException(e);
      }

      throw new RuntimeException(e);
    }
    finally {
      if (os != null) {
        try { os.close(); } catch (Exception e) { /* ignore */ }
      }
    }
  }

  /**
   * The whole text of a file, "" when it is missing or cannot be read.
   */
  public static String readText(File file) {
    try {
      return new String(readStreamBytes(new FileInputStream(file)));
    } catch (IOException e) {
      return "";
    }
  }

  /** Default buffer size for IO operations. */
  private static final int DEFAULT_BUFFER_SIZE = 1024;

  /**
   * Extracts the stream as raw bytes and closes the stream.
   */
  public static byte[] readStreamBytes(
      InputStream bitmapStream) throws IOException {
    ByteArrayOutputStream out = null;
    byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
    try {
      out = new ByteArrayOutputStream();
      int read;
      // Stops on any result of zero or less, not only -1, so a stream that returns 0 ends the copy
      // early.
      while ((read = bitmapStream.read(buffer)) > 0) {
        out.write(buffer, 0, read);
      }
      out.flush();
  
      byte[] rawImageData = out.toByteArray();
      
      return rawImageData;
    }
    finally {
      // The stream is always closed here, even on success, so callers must not reuse it.
      if (bitmapStream != null) {
        try { bitmapStream.close(); } catch (Exception e) { /* ignore */ }
      }
      if (out != null) {
        try { out.close(); } catch (Exception e) { /* ignore */ }
      }
    }
  }
}
