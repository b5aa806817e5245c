/*
 * Tests EditDialog, opened from btnEdit with the main screen's range split into h:m:s fields. A
 * tap on a field opens a second dialog holding one WheelView. The wheel's first and last labels
 * show which values the rules allow. bSave writes the wheel's value into the field, and bCancel
 * leaves it as it was. In the editor, btnSave sends the values back to the main screen's fields,
 * seek bar and playback, while btnCancel discards them. The range tests build an IntHolder
 * directly, so no video needs to be loaded.
 */
package com.dallalia.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditDialogTest
{
  private MainActivity main;

  @Before
  public void launch() throws Exception
  {
    main = StartApp.launch().get();
  }

  @Test
  public void theWheelsEditTheRangeThatTheMainScreenThenUses()
  {
    // 3725000 ms is 1 h 2 min 5 s, which is the end shown below.
    Driver.load(main, "/sdcard/clip.mp4", 3725000);
    Driver.click(main, R.id.btnEdit);
    Dialog editor = ShadowDialog.getLatestDialog();
    assertEquals("00:00:00", Driver.fields(editor.getWindow().getDecorView(), R.id.startHour, R.id.startMinute, R.id.startSeconde));
    assertEquals("01:02:05", Driver.fields(editor.getWindow().getDecorView(), R.id.endHour, R.id.endMinute, R.id.endSeconde));

    WheelView wheel = openWheel(editor, R.id.startMinute);
    assertEquals("0..59", range(wheel));
    wheel.setValue(30);
    ShadowDialog.getLatestDialog().findViewById(R.id.bSave).performClick();
    // Saving the wheel sets only the start minute field; the editor stays open.
    assertEquals("00:30:00", Driver.fields(editor.getWindow().getDecorView(), R.id.startHour, R.id.startMinute, R.id.startSeconde));

    wheel = openWheel(editor, R.id.endMinute);
    wheel.setValue(0);
    ShadowDialog.getLatestDialog().findViewById(R.id.bCancel).performClick();
    // The wheel's Cancel drops the 0 it was set to.
    assertEquals("01:02:05", Driver.fields(editor.getWindow().getDecorView(), R.id.endHour, R.id.endMinute, R.id.endSeconde));

    editor.findViewById(R.id.btnSave).performClick();

    assertFalse(editor.isShowing());
    assertEquals("00:30:00", Driver.fields(main.getWindow().getDecorView(), R.id.startHour1, R.id.startMinute1, R.id.startSeconde1));
    Bundle bar = (Bundle) main.rangeSeekBar.onSaveInstanceState();
    // The bar keeps normalized values: 30 min is 1800 s, over a length of 3725 s.
    assertEquals(1800 / 3725.0, bar.getDouble("MIN"), 1e-9);
    Driver.click(main, R.id.btnPlay);
    // Play seeks to the new start, 1800 s or 1800000 ms.
    assertEquals(1800000, main.videoView.getCurrentPosition());
    Driver.playTo(main, 3725000);
    // Playing to the length stops the player at the end mark.
    assertFalse(main.videoView.isPlaying());
  }

  @Test
  public void theEditorsCancelLeavesTheMainScreen()
  {
    Driver.load(main, "/sdcard/clip.mp4", 3725000);
    Driver.click(main, R.id.btnEdit);
    Dialog editor = ShadowDialog.getLatestDialog();
    openWheel(editor, R.id.startHour).setValue(1);
    ShadowDialog.getLatestDialog().findViewById(R.id.bSave).performClick();

    // The start hour was saved only inside the editor, so cancelling it leaves the main screen's
    // start at zero.
    editor.findViewById(R.id.btnCancel).performClick();

    assertFalse(editor.isShowing());
    assertEquals("00:00:00", Driver.fields(main.getWindow().getDecorView(), R.id.startHour1, R.id.startMinute1, R.id.startSeconde1));
  }

  @Test
  public void startWheelsReachTheStartPlusTheWholeElapsedTime()
  {
    // Each case gives the start as h, m, s, then the end as h, m, s, then the field. Here 0:10:00
    // to 2:30:00 lets the start hour reach 2.
    assertEquals("0..2", range(0, 10, 0, 2, 30, 0, R.id.startHour));
    assertEquals("0..1", range(1, 10, 0, 1, 50, 0, R.id.startHour));
    assertEquals("0..12", range(0, 10, 0, 0, 12, 30, R.id.startMinute));
    assertEquals("0..40", range(0, 5, 10, 0, 5, 40, R.id.startSeconde));
    assertEquals("0..59", range(0, 5, 10, 0, 15, 10, R.id.startSeconde));
    assertEquals("0..10", range(0, 5, 10, 0, 5, 11, R.id.startSeconde));
  }

  @Test
  public void endWheelsFollowTheirRules()
  {
    // Video length 0:30:00 unless given.
    assertEquals("0..1", range(0, 50, 0, 1, 10, 0, R.id.endHour));
    // Start 0:15:00 and end 0:20:00 in a 30 min video give end minutes 15..30, from the start's
    // minute up to the length's.
    assertEquals("15..30", range(0, 15, 0, 0, 20, 0, R.id.endMinute));
    IntHolder acrossTheHour = holder(0, 50, 0, 1, 10, 0);
    acrossTheHour.setDurationHours(2);
    // With a 2 h length and a range across the hour, the end minute wheel is 0..59.
    assertEquals("0..59", range(acrossTheHour, R.id.endMinute));
    // In the start's minute, end seconds begin one past the start's 0, so 1..59.
    assertEquals("1..59", range(0, 5, 0, 0, 5, 59, R.id.endSeconde));
    assertEquals("0..59", range(0, 4, 30, 0, 5, 10, R.id.endSeconde));
    assertEquals("0..59", range(0, 1, 0, 0, 5, 40, R.id.endSeconde));
  }

  @Test
  public void endSecondWheelsNearTheVideosEndStopAtItsLength()
  {
    IntHolder sameMinute = holder(0, 5, 10, 0, 5, 40);
    sameMinute.setDurationMinutes(5);
    sameMinute.setDurationSeconds(50);
    // Start 0:05:10, end 0:05:40, length 0:05:50.
    assertEquals("11..40", range(sameMinute, R.id.endSeconde));

    IntHolder fewLeft = holder(0, 1, 0, 0, 5, 40);
    fewLeft.setDurationMinutes(6);
    fewLeft.setDurationSeconds(20);
    // Start 0:01:00, end 0:05:40, length 0:06:20: the wheel ends at the length's 20 seconds.
    assertEquals("0..20", range(fewLeft, R.id.endSeconde));
  }

  private String range(int h1, int m1, int s1, int h2, int m2, int s2, int field)
  {
    return range(holder(h1, m1, s1, h2, m2, s2), field);
  }

  private static IntHolder holder(int h1, int m1, int s1, int h2, int m2, int s2)
  {
    IntHolder holder = new IntHolder();
    holder.setStartHours(h1);
    holder.setStartMinutes(m1);
    holder.setStartSeconds(s1);
    holder.setEndHours(h2);
    holder.setEndMinutes(m2);
    holder.setEndSeconds(s2);
    // Only the duration's minutes are set here; tests that need other duration parts set them
    // afterwards.
    holder.setDurationMinutes(30);
    return holder;
  }

  /** Opens the field's wheel in an editor on the holder, and gives the wheel's range. */
  private String range(IntHolder holder, int field)
  {
    // Each call shows a new editor, which becomes the latest dialog until its wheel opens.
    new EditDialog(main, holder).show();
    return range(openWheel(ShadowDialog.getLatestDialog(), field));
  }

  private static String range(WheelView wheel)
  {
    String[] labels = wheel.getDisplayedValues();
    return labels[0] + ".." + labels[labels.length - 1];
  }

  /** A tap on the editor's field opens its wheel. */
  private static WheelView openWheel(Dialog editor, int field)
  {
    // A touch-up on the field is what opens the wheel.
    editor.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    // The wheel dialog is now the latest. Its wheel has the id R.id.hour whatever field was
    // tapped.
    return (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.hour);
  }
}
