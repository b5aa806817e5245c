/*
 * Tests RangeSeekBar's touch handling on a bar that is measured and laid out by hand. The saved
 * state's MIN and MAX are normalized 0..1. The listener gets values in the bar's own 0..100 scale,
 * and only once the finger lifts. An x on the track maps to (x - 10) / 200, so x = 110 is 0.5.
 */
package com.dallalia.videocutter;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A bar over 0..100, 220 px wide: with its 20 px thumbs the track runs from x = 10 to x = 210.
 */
@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest
{
  private RangeSeekBar<Double> bar;
  private final List<Double[]> reports = new ArrayList<Double[]>();

  @Before
  public void layOutBar()
  {
    bar = new RangeSeekBar<Double>(0d, 100d, RuntimeEnvironment.getApplication());
    bar.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
    // Layout gives the bar the size its touch math uses; the track's ends at 10 and 210 depend on
    // it.
    bar.layout(0, 0, 220, 40);
    bar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>()
    {
      @Override
      public void onRangeChanged(Double minValue, Double maxValue)
      {
        reports.add(new Double[] { minValue, maxValue });
      }
    });
  }

  @Test
  public void theMinNeverPassesTheMax()
  {
    bar.setMaxValue(40d);
    bar.setMinValue(70d);
    // Setting the min past the max holds it at the max, 40 of 100, or 0.4.
    assertRange(0.4, 0.4);

    bar.setMinValue(10d);
    // x = 30 is 0.1, where the min thumb now sits.
    touch(MotionEvent.ACTION_DOWN, 30);
    touch(MotionEvent.ACTION_MOVE, 190);
    touch(MotionEvent.ACTION_UP, 190);
    // The drag toward 0.9 stops at the max of 0.4.
    assertRange(0.4, 0.4);
  }

  @Test
  public void overlappingThumbsGiveTheOneWithRoomToMove()
  {
    bar.setMinValue(100d);
    // Both thumbs sit at 1. Only the min can move left, so it takes the drag to 0.5.
    gesture(210, 110);
    assertRange(0.5, 1);

    bar.setMinValue(0d);
    bar.setMaxValue(0d);
    // Both thumbs sit at 0, so the max takes the drag to 0.5.
    gesture(10, 110);
    assertRange(0, 0.5);
  }

  @Test
  public void aTapAwayFromTheThumbsMovesNeitherAndReportsTheRange()
  {
    bar.setMinValue(20d);
    bar.setMaxValue(80d);
    // x = 110 is 0.5, well away from the thumbs at x = 50 and x = 170.
    touch(MotionEvent.ACTION_DOWN, 110);
    touch(MotionEvent.ACTION_UP, 110);

    assertRange(0.2, 0.8);
    assertEquals(1, reports.size());
    assertEquals(20d, reports.get(0)[0], 1e-9);
    assertEquals(80d, reports.get(0)[1], 1e-9);
  }

  @Test
  public void aDragIsReportedOnceWhenTheFingerLifts()
  {
    touch(MotionEvent.ACTION_DOWN, 210);
    touch(MotionEvent.ACTION_MOVE, 190);
    touch(MotionEvent.ACTION_MOVE, 170);
    assertEquals(0, reports.size());
    // The max is grabbed at x = 210. It lifts at 160, and (160 - 10) / 200 = 0.75 reports 75.
    touch(MotionEvent.ACTION_UP, 160);

    assertEquals(1, reports.size());
    assertEquals(0d, reports.get(0)[0], 1e-9);
    assertEquals(75d, reports.get(0)[1], 1e-9);
  }

  private void gesture(float from, float to)
  {
    touch(MotionEvent.ACTION_DOWN, from);
    touch(MotionEvent.ACTION_MOVE, to);
    touch(MotionEvent.ACTION_UP, to);
  }

  private void touch(int action, float x)
  {
    // y = 20 is the middle of the 40 px height.
    bar.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
  }

  private void assertRange(double min, double max)
  {
    Bundle state = (Bundle) bar.onSaveInstanceState();
    assertEquals(min, state.getDouble("MIN"), 1e-9);
    assertEquals(max, state.getDouble("MAX"), 1e-9);
  }
}
