/*
 * Runs real cuts end to end and checks their results on disk and in the media store. Each test
 * loads a clip through Driver, types times, presses Cut, then waits in awaitToast. awaitToast
 * idles the main looper so the progress dialog can poll the background cut until its toast
 * appears. The tests then check the output in AppConfig.OUTPUT_DIR, its length as ffprobe measures
 * it, and its media store row. The last three tests call addToMediaStore, videoGetInfo and
 * videoTrimmer directly.
 */
package com.dallalia.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Cuts run for real: the trimmer runs the ffmpeg stand-in at the device path.
 */
@RunWith(RobolectricTestRunner.class)
public class CutTest
{
  @Test
  public void aCutRunsFromTheStartForUpTo180SecondsAndIsAddedToTheMediaStore() throws Exception
  {
    MainActivity main = StartApp.launch().get();
    // A space, brackets, a dollar and an accent are in the source's name.
    File clip = Driver.makeClip(new File(StartApp.sdCard, "my café $5 [1].mp4"), 5);
    // Inserts the clip's row, picks it in the selector and prepares the player with a 5000 ms
    // length.
    Driver.load(main, clip.getPath(), 5000);
    // Start is 0:00:01 and end is 0:00:03. The expected 4 s below equals the clip's 5 s end minus
    // the 1 s start.
    Driver.type(main, R.id.startSeconde1, "01");
    Driver.type(main, R.id.endSeconde1, "03");

    Driver.click(main, R.id.btnCut);
    // The progress dialog is a static field of MainActivity, so it is read straight from the class
    // while the cut runs.
    assertEquals(main.getString(R.string.cuttinTitle), shadowOf(MainActivity.progressDialog).getTitle().toString());
    assertEquals(R.drawable.info, shadowOf(MainActivity.progressDialog).getIconId());

    // The output keeps the source's file name unchanged, with its space, brackets, dollar and
    // accent.
    File cut = new File(AppConfig.OUTPUT_DIR + "my café $5 [1].mp4");
    assertEquals("Success\n" + cut.getPath(), awaitToast());
    assertEquals(4.0, Driver.length(cut), 0.1);
    Cursor row = query(cut.getPath());
    assertTrue(row.moveToFirst());
    assertEquals(4000, row.getLong(row.getColumnIndex(MediaStore.Video.Media.DURATION)));
    // Two rows: the source inserted by load, and the cut that the app added.
    assertEquals(2, Driver.openSelector(main).getListView().getCount());

    // Clears the first toast; without this, awaitToast would return at once with the old text.
    ShadowToast.reset();
    Driver.click(main, R.id.btnCut);
    // The name is now taken, so the second cut gets "_1" before the extension.
    assertEquals("Success\n" + AppConfig.OUTPUT_DIR + "my café $5 [1]_1.mp4", awaitToast());
  }

  @Test
  public void cancellingACutDeletesThePartialFileAndSaysError() throws Exception
  {
    MainActivity main = StartApp.launch().get();
    File clip = Driver.makeClip(new File(StartApp.sdCard, "slow.ts"), 5);
    Driver.load(main, clip.getPath(), 5000);
    // From here the source comes through a pipe, so the cut waits on it while it is cancelled.
    byte[] video = Files.readAllBytes(clip.toPath());
    // Swaps the file for a named pipe with the same path, so the player's selection still points
    // at it.
    clip.delete();
    Driver.run("mkfifo", clip.getPath());

    Driver.click(main, R.id.btnCut);
    // Opening a pipe for writing blocks until a reader opens it, so the cancel below only comes
    // once the cut is reading.
    try (FileOutputStream source = new FileOutputStream(clip))
    {
      MainActivity.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      // Once the reader has gone, this write fails; the empty catch lets the test go on to its
      // checks.
      source.write(video);
    }
    catch (IOException stoppedReading)
    {
    }

    assertEquals("Error", awaitToast());
    assertFalse(new File(AppConfig.OUTPUT_DIR + "slow.ts").exists());
  }

  @Test
  public void addToMediaStoreInsertsTheFilesRowButNotAnEmptyFile() throws Exception
  {
    MainActivity main = StartApp.launch().get();
    File clip = Driver.makeClip(new File(StartApp.sdCard, "added.mp4"), 3);

    // One row is inserted, filled from the file's name, size, type and 3000 ms length.
    assertEquals(1, main.addToMediaStore(clip.getPath()));
    Cursor row = query(clip.getPath());
    assertTrue(row.moveToFirst());
    assertEquals("added.mp4", row.getString(row.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
    assertEquals("added.mp4", row.getString(row.getColumnIndex(MediaStore.Video.Media.TITLE)));
    assertEquals(clip.length(), row.getLong(row.getColumnIndex(MediaStore.Video.Media.SIZE)));
    assertEquals("video/mp4", row.getString(row.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
    assertEquals(3000, row.getLong(row.getColumnIndex(MediaStore.Video.Media.DURATION)));

    File empty = new File(StartApp.sdCard, "empty.mp4");
    empty.createNewFile();
    // An empty file inserts nothing and returns 0.
    assertEquals(0, main.addToMediaStore(empty.getPath()));
    assertEquals(0, query(empty.getPath()).getCount());
  }

  @Test
  public void videoInfoGivesTheDuration() throws Exception
  {
    File clip = Driver.makeClip(Files.createTempFile("info", ".mp4").toFile(), 5);

    videoGetInfo info = new videoGetInfo();
    info.retrieveVideoInfo(clip.getPath());

    assertEquals("00:00:05", info.getDuration());
  }

  @Test
  public void aCutOfAMissingSourceFails() throws Exception
  {
    File out = new File(Files.createTempDirectory("out").toFile(), "out.mp4");

    // cutVideo reports its outcome through static flags on videoTrimmer as well as through the 0
    // it returns.
    assertEquals(0, new videoTrimmer().cutVideo(0, 5, "/no/such/clip.mp4", out.getPath(), true));
    assertTrue(videoTrimmer.failed);
    assertTrue(videoTrimmer.finished);
    assertFalse(out.exists());
  }

  private static Cursor query(String path)
  {
    // A null projection returns every column, and the rows are matched by the exact path in DATA.
    return RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        null, MediaStore.Video.Media.DATA + " = ?", new String[] { path }, null);
  }

  /** Lets the progress dialog poll until the cut's toast shows. */
  private static String awaitToast() throws InterruptedException
  {
    // Gives up after 60 s, as measured by the wall clock.
    long until = System.currentTimeMillis() + 60000;
    while (ShadowToast.getTextOfLatestToast() == null)
    {
      assertTrue("the cut did not finish", System.currentTimeMillis() < until);
      Thread.sleep(50);
      // The sleep lets the background cut work. idleFor then advances the main looper by 100 ms so
      // the dialog's timed polls run.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
    return ShadowToast.getTextOfLatestToast();
  }
}
