/*
 * Tests MediaUtils' string helpers. extractBetween gives the text between two tags, and "" when
 * either tag is not found. The time parsers accept only three whole h:m:s fields and give 0
 * otherwise. formatMillis pads each part. uniqueFilePath adds the first free "_n" suffix.
 */
package com.dallalia.videocutter;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MediaUtilsTest
{
  @Test
  public void extractBetweenFindsATagAnywhereIncludingTheStart()
  {
    // The space after the first tag is kept in the result.
    assertEquals(" 00:00:05", MediaUtils.extractBetween("Duration: 00:00:05.00", "Duration:", "."));
    assertEquals("mp4", MediaUtils.extractBetween("Input #0, mp4, from", "Input #0, ", ", from"));
    assertEquals("", MediaUtils.extractBetween("Duration: 00:00:05.00", "Bitrate:", "."));
    // The first tag is found but there is no end tag after it, so the result is "".
    assertEquals("", MediaUtils.extractBetween("Duration: 00", "Duration:", "."));
  }

  @Test
  public void timesNeedThreeWholeFields()
  {
    // Surrounding spaces are allowed: 1*3600 + 2*60 + 3 = 3723 s, which is 3723000 ms.
    assertEquals(3723000, MediaUtils.parseTimeMillis(" 01:02:03 "));
    assertEquals(3723, MediaUtils.parseTimeSeconds("01:02:03"));
    assertEquals(0, MediaUtils.parseTimeMillis("02:03"));
    assertEquals(0, MediaUtils.parseTimeSeconds("02:03"));
    // A fraction in the seconds field fails the parse, which gives 0.
    assertEquals(0, MediaUtils.parseTimeMillis("00:00:05.50"));
    assertEquals(0, MediaUtils.parseTimeSeconds("00:00:05.50"));
  }

  @Test
  public void formatMillisPadsEachPart()
  {
    assertEquals("01:02:03.045", MediaUtils.formatMillis(3723045));
    // Milliseconds are padded to three digits.
    assertEquals("00:00:00.500", MediaUtils.formatMillis(500));
  }

  @Test
  public void uniqueFilePathTakesTheFirstFreeName() throws Exception
  {
    String dir = Files.createTempDirectory("unique").toString() + "/";
    assertEquals(dir + "clip.mp4", MediaUtils.uniqueFilePath(dir, "clip", ".mp4"));

    new File(dir + "clip.mp4").createNewFile();
    new File(dir + "clip_1.mp4").createNewFile();
    // clip and clip_1 both exist, so the suffix goes on to 2.
    assertEquals(dir + "clip_2.mp4", MediaUtils.uniqueFilePath(dir, "clip", ".mp4"));
  }
}
