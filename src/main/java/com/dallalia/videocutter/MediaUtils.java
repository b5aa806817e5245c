/*
 * Gathers static helpers for slicing text, parsing and formatting times, and choosing an output
 * path. Both time parsers split "h:m:s" the same way and differ only in the unit they return. Each
 * yields 0 on empty, too-short or unparsable input instead of throwing.
 */
package com.dallalia.videocutter;

import java.io.File;

public final class MediaUtils
{
  /**
   * Returns the text after the first startMarker up to the next endMarker, or "" if either is missing.
   */
  public static String extractBetween(String text, String startMarker, String endMarker)
  {
    String str = "";

    // The end marker is searched for only after the start marker, so "a[b]c" with "[" and "]"
    // yields "b".
    int firstPos = text.indexOf(startMarker, 0); int lastPos = -1;
    
    if (firstPos >= 0)
    {
      firstPos += startMarker.length();
      lastPos = text.indexOf(endMarker, firstPos);

      if (lastPos > 0)
      {
        str = text.substring(firstPos, lastPos);
      }
    }
    
    return str;
  }
  
  public static long parseTimeMillis(String time)
  {
    long millis = 0;
    
    try
    {
      String trimmed = time.trim();
      
      if (trimmed.length() != 0)
      {
        String[] arrString = trimmed.split(":");
        
        if (arrString.length >= 3)
        {
          // Fields beyond the third are ignored: "01:02:03" gives 3600 + 120 + 3 = 3723 seconds,
          // then 3723000 ms.
          millis = Long.parseLong(arrString[0]) * 60 * 60 + Long.parseLong(arrString[1]) * 60 + Long.parseLong(arrString[2]);
          millis *= 1000;
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    
    return millis;
  }
 
  public static long parseTimeSeconds(String time)
  {
    long secs = 0;
    
    try
    {
      String trimmed = time.trim();
      
      if (trimmed.length() != 0)
      {
        String[] arrString = trimmed.split(":");
        
          if (arrString.length >= 3)
        {
            secs = Long.parseLong(arrString[0]) * 60 * 60 + Long.parseLong(arrString[1]) * 60 + Long.parseLong(arrString[2]);
          }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    
    return secs;
  }
  
  public static String uniqueFilePath(String outputDir, String baseName, String extension)
  {
    String filePath = outputDir + baseName + extension;
    
    boolean fileExists = (new File(filePath)).exists();
    
    if (fileExists == true)
    {
      int index = 1;
      
      // Suffixes count up from _1 until a free name appears. With clip.mp4 and clip_1.mp4 present,
      // the result is clip_2.mp4.
      while (fileExists == true)
      {
        filePath = outputDir + baseName + "_" + index + extension;
        
        fileExists = (new File(filePath)).exists();
        
        index++;
      }
    }
    
    return filePath;
  }
  
  /**
   * Splits milliseconds into zero-padded HH:MM:SS.mmm, so 3723045 gives 01:02:03.045. Hours are
   * not wrapped, so 100 hours prints as "100".
   */
  public static String formatMillis(int duration) 
  {
    int millis = (duration % 1000);
    
    duration /= 1000;
    int sec = duration % 60;
    duration /= 60;
    int min = duration % 60;
    String strMin = String.valueOf(min);
    String strSec = String.valueOf(sec);

    String strHour = String.valueOf((duration / 60));
    if (strHour.length() == 1) {
      strHour = "0" + strHour;
    }
    
    if (strMin.length() == 1) {
      strMin = "0" + strMin;
    }

    if (strSec.length() == 1) {
      strSec = "0" + strSec;
    }

    String strMillis = String.valueOf(millis);
    
    if (strMillis.length() == 1)
    {
      strMillis = "00" + strMillis;
    }
    else if (strMillis.length() == 2)
    {
      strMillis = "0" + strMillis;
    }

    return strHour + ":" + strMin + ":" + strSec + "." + strMillis;
  }
}
