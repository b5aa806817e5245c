/*
 * Shared settings: an output folder path under external storage, plus a mutable start offset and
 * maximum duration.
 */
package com.dallalia.videocutter;

import android.os.Environment;

public final class AppConfig 
{
  public static final String OUTPUT_DIR = Environment.getExternalStorageDirectory().getPath() + "/" + "sampleVideoCutter" + "/";
  
  public static long startOffset = 0;
  public static long maxDuration = 15000;
}
