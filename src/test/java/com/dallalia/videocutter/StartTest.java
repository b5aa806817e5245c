/*
 * Checks what the main screen sets up on launch. All six time fields are shown and the +/- row is
 * hidden. ffmpeg is copied from the raw resource into the app's files as an executable, byte for
 * byte, and the output folder exists.
 */
package com.dallalia.videocutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
  @Test
  public void onCreateShowsTheFieldsHidesPlusMinusCopiesFfmpegAndMakesTheOutputFolder() throws Exception
  {
    MainActivity activity = StartApp.launch().get();

    for (int id : new int[] { R.id.startHour1, R.id.startMinute1, R.id.startSeconde1, R.id.endHour1, R.id.endMinute1, R.id.endSeconde1 })
    {
      assertTrue(activity.findViewById(id).isShown());
    }
    assertEquals(View.GONE, activity.findViewById(R.id.layoutPlusMoins).getVisibility());

    File ffmpeg = activity.getFileStreamPath("ffmpeg");
    assertTrue(ffmpeg.canExecute());
    // The copy must match the raw resource byte for byte.
    assertArrayEquals(activity.getResources().openRawResource(R.raw.ffmpeg).readAllBytes(), Files.readAllBytes(ffmpeg.toPath()));
    assertTrue(new File(AppConfig.OUTPUT_DIR).isDirectory());
  }
}
