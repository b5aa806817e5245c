/*
 * Tests VideoSelector, the list of media store videos opened from the main screen's menu. Rows
 * come newest first, each showing its title, its duration as h:m:s and an 80 dp icon. Tapping a
 * row returns its path under "videoPath", and the main screen loads that path. Back returns "". A
 * provider that refuses reads, or an SD card not mounted read-write, leaves the list without an
 * adapter.
 */
package com.dallalia.videocutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectVideoTest
{
  @Test
  public void tappingARowReturnsThatRowsPathAndTheMainScreenLoadsIt() throws Exception
  {
    MainActivity main = StartApp.launch().get();
    Driver.insertVideo("/sdcard/older.mp4", 5000);
    Driver.insertVideo("/sdcard/newer.mp4", 5000);

    VideoSelector selector = Driver.openSelector(main);
    // Driver gives each insert a newer modified time, so row 1 is the older clip.
    Driver.tapRow(main, selector, 1);

    assertTrue(selector.isFinishing());
    assertEquals("/sdcard/older.mp4", shadowOf(selector).getResultIntent().getStringExtra("videoPath"));
    // The main screen hands the returned path to the player as a file URI.
    assertEquals("file:///sdcard/older.mp4", shadowOf(main.videoView).getVideoURIString());
  }

  @Test
  public void rowsComeNewestFirstWithTheirDurationAndTheAlbumImage() throws Exception
  {
    MainActivity main = StartApp.launch().get();
    Driver.insertVideo("/sdcard/long.mp4", 3725000);
    // 59999 ms shows as 00:00:59, since seconds are truncated.
    Driver.insertVideo("/sdcard/short.mp4", 59999);

    ListView list = Driver.openSelector(main).getListView();

    assertEquals(2, list.getCount());
    assertRow(list.getChildAt(0), "short.mp4", "00:00:59");
    assertRow(list.getChildAt(1), "long.mp4", "01:02:05");
  }

  /** The media provider of a device where the app may not read the SD card. */
  public static class DeniedProvider extends MediaStoreProvider
  {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
      // Every query fails as a device without read permission would.
      throw new SecurityException("Permission Denial: reading " + uri);
    }
  }

  @Test
  public void withoutLeaveToReadTheVideosTheListIsEmptyAndSearchingGoesOn() throws Exception
  {
    MainActivity main = StartApp.launch().get();
    // Registered under the media store's authority, so the selector's queries reach this provider.
    Robolectric.setupContentProvider(DeniedProvider.class, MediaStore.AUTHORITY);

    VideoSelector selector = Driver.openSelector(main);
    Driver.type(selector, R.id.searchBox, "clip");

    assertNull(selector.getListAdapter());
    // The refused search leaves no adapter, and the selector stays open.
    assertFalse(selector.isFinishing());
  }

  private static void assertRow(View row, String title, String duration)
  {
    assertEquals(title, ((TextView) row.findViewById(R.id.row_title)).getText().toString());
    assertEquals(duration, ((TextView) row.findViewById(R.id.row_duration)).getText().toString());
    ImageView icon = (ImageView) row.findViewById(R.id.row_icon);
    // The icon's side is 80 dp converted to pixels with the screen density.
    int side = (int) (80 * row.getResources().getDisplayMetrics().density);
    assertEquals(side, icon.getDrawable().getIntrinsicWidth());
  }

  @Test
  public void backReturnsAnEmptyPathAndNothingIsLoaded() throws Exception
  {
    MainActivity main = StartApp.launch().get();
    Driver.insertVideo("/sdcard/clip.mp4", 5000);

    VideoSelector selector = Driver.openSelector(main);
    selector.onBackPressed();
    Driver.returnResult(main, selector);

    assertEquals("", shadowOf(selector).getResultIntent().getStringExtra("videoPath"));
    assertNull(shadowOf(main.videoView).getVideoURIString());
    // With an empty path nothing is loaded, and +/- stays hidden.
    assertEquals(View.GONE, main.findViewById(R.id.layoutPlusMoins).getVisibility());
  }

  @Test
  public void anSdCardThatIsNotMountedReadWriteGivesItsToastAndNoList() throws Exception
  {
    MainActivity main = StartApp.launch().get();
    Driver.insertVideo("/sdcard/clip.mp4", 5000);
    String[][] cases = {
        { Environment.MEDIA_MOUNTED_READ_ONLY, "SD Card is readOnly" },
        { Environment.MEDIA_SHARED, "SD Card is shared" },
        { Environment.MEDIA_REMOVED, "No SD Card mounted" } };

    for (String[] c : cases)
    {
      ShadowEnvironment.setExternalStorageState(c[0]);
      VideoSelector selector = Driver.openSelector(main);
      // Each state gives its own toast, and the list gets no adapter.
      assertEquals(c[1], ShadowToast.getTextOfLatestToast());
      assertNull(selector.getListAdapter());
    }
  }
}
