/*
 * Tests how the main screen sets a range on a loaded 1:02:05 clip. Dragging either bar thumb,
 * typing h:m:s fields and pressing +/- all change the range. The bar's saved MIN and MAX are
 * normalized by the length, and Play seeks to the start and stops the player at the end.
 * Driver.playTo moves the player and idles the looper, so the app's position polls run.
 */
package com.dallalia.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A clip of 1:02:05 is loaded; its range is set with the bar, the fields and +/-, then previewed.
 */
@RunWith(RobolectricTestRunner.class)
public class RangeTest
{
  /**
   * The clip's length in seconds, which the tests divide by to get normalized bar values.
   */
  private static final double LENGTH = 3725;

  private MainActivity main;

  @Before
  public void loadClip() throws Exception
  {
    main = StartApp.launch().get();
    Driver.load(main, "/sdcard/clip.mp4", (int) LENGTH * 1000);
  }

  @Test
  public void loadingShowsTheWholeVideoOnOneBarAndShowsPlusMinus()
  {
    assertEquals("00:00:00", fields(R.id.startHour1, R.id.startMinute1, R.id.startSeconde1));
    assertEquals("01:02:05", fields(R.id.endHour1, R.id.endMinute1, R.id.endSeconde1));
    assertBar(0, 1);
    assertEquals(View.VISIBLE, main.findViewById(R.id.layoutPlusMoins).getVisibility());

    // A second load replaces the bar rather than adding another one.
    Driver.load(main, "/sdcard/second.mp4", 5040);

    assertEquals(1, ((LinearLayout) main.findViewById(R.id.layoutSeekBar)).getChildCount());
    // 5040 ms shows whole seconds only, as 00:00:05.
    assertEquals("00:00:05", fields(R.id.endHour1, R.id.endMinute1, R.id.endSeconde1));
    // The end mark is the whole length, 5.040 s.
    Driver.click(main, R.id.btnPlay);
    Driver.playTo(main, 5040);
    assertFalse(main.videoView.isPlaying());
  }

  @Test
  public void draggingEitherThumbSetsItsFieldsAndSeeksThere()
  {
    // A tap on the start thumb, the finger lifted where it touched, leaves the player at 0.
    drag(0, 0);
    assertEquals(0, main.videoView.getCurrentPosition());

    // The end fields were the last focused.
    main.findViewById(R.id.endSeconde1).requestFocus();
    drag(0, 0.25);
    // 0.25 * 3725 = 931.25 s shows as 00:15:31, and the player seeks to 931250 ms.
    assertEquals("00:15:31", fields(R.id.startHour1, R.id.startMinute1, R.id.startSeconde1));
    assertEquals(931250, main.videoView.getCurrentPosition());

    drag(1, 0.75);
    // 0.75 * 3725 = 2793.75 s, which is 00:46:33. The start is kept, and the player seeks to the
    // end thumb.
    assertEquals("00:46:33", fields(R.id.endHour1, R.id.endMinute1, R.id.endSeconde1));
    assertEquals("00:15:31", fields(R.id.startHour1, R.id.startMinute1, R.id.startSeconde1));
    assertEquals(2793750, main.videoView.getCurrentPosition());
  }

  @Test
  public void typedStartAndEndMoveTheBarAndPlayStopsAtTheTypedEnd()
  {
    Driver.type(main, R.id.startMinute1, "01");
    Driver.type(main, R.id.startSeconde1, "02");
    // With hour 00 the end becomes 0:02:05, which is 125 s; the start is 0:01:02, which is 62 s.
    Driver.type(main, R.id.endHour1, "00");

    assertBar(62 / LENGTH, 125 / LENGTH);
    Driver.click(main, R.id.btnPlay);
    Driver.playTo(main, 125000);
    assertFalse(main.videoView.isPlaying());
  }

  @Test
  public void typedTimesFollowTheirRules()
  {
    // A start past the end takes the end, which loading has split into its fields.
    Driver.type(main, R.id.startHour1, "02");
    // 2:00:00 is past the 3725 s end, so the start fields copy the end's.
    assertEquals("01:02:05", fields(R.id.startHour1, R.id.startMinute1, R.id.startSeconde1));
    assertBar(1, 1);
    Driver.click(main, R.id.btnPlay);
    assertEquals(3725000, main.videoView.getCurrentPosition());

    // An end within the length stays as typed; one past it becomes the length.
    Driver.type(main, R.id.endHour1, "00");
    Driver.type(main, R.id.endMinute1, "45");
    // With end hour 00, typing minute 45 gives 0:45:05, within the length.
    assertEquals("00:45:05", fields(R.id.endHour1, R.id.endMinute1, R.id.endSeconde1));
    Driver.type(main, R.id.endHour1, "02");
    // 2:45:05 is past the length, so the end falls back to 1:02:05.
    assertEquals("01:02:05", fields(R.id.endHour1, R.id.endMinute1, R.id.endSeconde1));
  }

  @Test
  public void plusAndMinusMoveTheStartByOneSecond()
  {
    Driver.click(main, R.id.btnPlus);
    Driver.click(main, R.id.btnPlus);
    assertEquals("00:00:02", fields(R.id.startHour1, R.id.startMinute1, R.id.startSeconde1));
    Driver.click(main, R.id.btnMoins);
    assertEquals("00:00:01", fields(R.id.startHour1, R.id.startMinute1, R.id.startSeconde1));
    // Two plus presses and one minus leave the start at 1 s, and the bar's min at 1/3725.
    assertBar(1 / LENGTH, 1);

    Driver.click(main, R.id.btnPlay);
    assertEquals(1000, main.videoView.getCurrentPosition());
  }

  @Test
  public void playSeeksToTheStartShowsThePositionAndStopsAtTheEnd()
  {
    Driver.type(main, R.id.startMinute1, "01");

    Driver.click(main, R.id.btnPlay);
    assertTrue(main.videoView.isPlaying());
    assertEquals(60000, main.videoView.getCurrentPosition());

    // The player plays on.
    Driver.playTo(main, 90500);
    // The position is shown as h:m:s with milliseconds: 90500 ms is 00:01:30.500.
    assertEquals("00:01:30.500", ((TextView) main.findViewById(R.id.videoTime)).getText().toString());
    assertTrue(main.videoView.isPlaying());

    Driver.playTo(main, 3725000);
    assertFalse(main.videoView.isPlaying());

    Driver.click(main, R.id.btnPlay);
    // A second press while playing pauses the player.
    Driver.click(main, R.id.btnPlay);
    assertFalse(main.videoView.isPlaying());
  }

  private String fields(int hour, int minute, int second)
  {
    return Driver.fields(main.getWindow().getDecorView(), hour, minute, second);
  }

  private void assertBar(double min, double max)
  {
    Bundle state = (Bundle) main.rangeSeekBar.onSaveInstanceState();
    assertEquals(min, state.getDouble("MIN"), 1e-9);
    assertEquals(max, state.getDouble("MAX"), 1e-9);
  }

  /** Drags the thumb at normalized position from to position to, lifting the finger there. */
  private void drag(double from, double to)
  {
    RangeSeekBar<Double> bar = main.rangeSeekBar;
    // Half a thumb's bitmap width is the padding at each end. A fraction f maps to x = pad + f *
    // (width - 2 * pad).
    float pad = BitmapFactory.decodeResource(main.getResources(), R.drawable.seek_thumb_normal).getWidth() / 2f;
    float track = bar.getWidth() - 2 * pad;
    float y = bar.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) (pad + from * track), y, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, (float) (pad + to * track), y, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, (float) (pad + to * track), y, 0));
  }
}
