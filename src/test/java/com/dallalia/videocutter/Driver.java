package com.dallalia.videocutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Drives the app as a person does, on the device that StartApp sets up; the host's part (the
 * media scanner, the video player) is played here.
 */
final class Driver
{
  /** Each insert is newer than the one before. */
  private static long modified = 1000;

  static void insertVideo(String path, long durationMs)
  {
    ContentValues row = new ContentValues();
    row.put(MediaStore.Video.Media.TITLE, new File(path).getName());
    row.put(MediaStore.Video.Media.DATA, path);
    row.put(MediaStore.Video.Media.DURATION, durationMs);
    row.put(MediaStore.Video.Media.DATE_MODIFIED, modified++);
    RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
  }

  /** The menu item, then the selector that it starts. */
  static VideoSelector openSelector(MainActivity main)
  {
    shadowOf(main).clickMenuItem(R.id.menuSelectVideo);
    return Robolectric.buildActivity(VideoSelector.class, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
  }

  /** Hands the finished selector's result back to the main screen. */
  static void returnResult(MainActivity main, VideoSelector selector)
  {
    ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
    shadowOf(main).receiveResult(started.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
  }

  static void tapRow(MainActivity main, VideoSelector selector, int position)
  {
    ListView list = selector.getListView();
    list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    returnResult(main, selector);
  }

  /** Picks the newest video and plays the player's part: it is prepared with durationMs. */
  static void load(MainActivity main, String path, int durationMs)
  {
    insertVideo(path, durationMs);
    tapRow(main, openSelector(main), 0);
    ShadowVideoView player = shadowOf(main.videoView);
    player.setDuration(durationMs);
    player.getOnPreparedListener().onPrepared(null);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Focuses the field and types over its text. */
  static void type(Activity activity, int id, String text)
  {
    EditText field = (EditText) activity.findViewById(id);
    field.requestFocus();
    field.setText(text);
  }

  /** The player plays on to positionMs, and the app's polls of it run. */
  static void playTo(MainActivity main, int positionMs)
  {
    main.videoView.seekTo(positionMs);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  /** The three time fields below root, as h:m:s. */
  static String fields(View root, int hour, int minute, int second)
  {
    return text(root, hour) + ":" + text(root, minute) + ":" + text(root, second);
  }

  private static String text(View root, int id)
  {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  static void click(Activity activity, int id)
  {
    activity.findViewById(id).performClick();
  }

  /** A clip of a test pattern with a tone, made by ffmpeg, a key frame each second. */
  static File makeClip(File file, int seconds) throws Exception
  {
    run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-f", "lavfi", "-i", "sine",
        "-t", String.valueOf(seconds), "-g", "10", "-c:v", "mpeg4", "-c:a", "aac", file.getPath());
    return file;
  }

  /** The length in seconds of a media file, as ffmpeg reads it. */
  static double length(File file) throws Exception
  {
    return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()).trim());
  }

  static String run(String... command) throws Exception
  {
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes());
    if (process.waitFor() != 0)
    {
      throw new AssertionError(String.join(" ", command) + ": " + output);
    }
    return output;
  }
}
