/*
 * Lists the videos in the device's external media store, most recently modified first, and returns
 * the chosen file path to the calling activity in the "videoPath" result extra. onCreate first
 * requires external storage to be mounted read-write. It then builds a cursor-backed list whose
 * rows show a scaled thumbnail and an HH:MM:SS duration. A tapped row finishes the activity with
 * RESULT_OK and that row's path. Back also finishes with RESULT_OK, but with an empty path. Each
 * edit in the search box reruns the same query.
 */
package com.dallalia.videocutter;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class VideoSelector extends ListActivity implements TextWatcher
{
  /**
   * Stays null when onCreate returns early; afterTextChanged checks for that before requerying.
   */
  private SimpleCursorAdapter adapter;
  
  private boolean filterEnabled;
  private TextView searchBox;

  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    filterEnabled = false;
    
    // Check whether SD card is ready
    String state = Environment.getExternalStorageState();
    // Each non-ready state shows a toast and returns before setContentView, leaving the activity
    // with no layout, search box or adapter.
    if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) 
    {
      Toast.makeText(this, "SD Card is readOnly", Toast.LENGTH_LONG).show();
      return;
    } 
    else if (state.equals(Environment.MEDIA_SHARED)) 
    {
      Toast.makeText(this, "SD Card is shared", Toast.LENGTH_LONG).show();
      return;
    } 
    else if (!state.equals(Environment.MEDIA_MOUNTED)) 
    {
      Toast.makeText(this, "No SD Card mounted", Toast.LENGTH_LONG).show();
      return;
    }

    setContentView(R.layout.media_select);
    searchBox = (TextView) findViewById(R.id.searchBox);
    searchBox.addTextChangedListener(this);
    
    try 
    {
      // Columns bind to view ids by position: the title goes to row_title, the duration to
      // row_duration, and the file path to row_icon. The view binder below replaces that path with
      // a thumbnail.
      adapter = new SimpleCursorAdapter(
        this,
        R.layout.media_select_row,
        queryVideos(),
        new String[] {
          MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION,
          MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, 
          MediaStore.Video.Media.MINI_THUMB_MAGIC },
        new int[] { R.id.row_title, R.id.row_duration, R.id.row_icon });

      this.setListAdapter(adapter);

      getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() 
      {
        public void onItemClick(AdapterView parent, View view, int position, long id) 
        {
          try 
          {
            // The adapter item at a position is its cursor moved to that row, so the DATA column
            // gives that video's file path.
            Cursor cursor = (Cursor) adapter.getItem(position);
            String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            
            Intent intent = new Intent();
            // The caller reads the chosen path from this extra; onBackPressed sends the same key
            // with an empty value.
            intent.putExtra("videoPath", videoPath);
            setResult(RESULT_OK, intent);
            
            finish();
          } 
          catch (Exception e) 
          {
            Log.e("VideoSelector", "Couldn't start editor");
          }
        }
      });
    } 
    catch (SecurityException e) 
    {
      // Without the videos the list stays empty, as when no SD card is mounted.
      Log.e("megabeat", e.toString());
      return;
    } 
    catch (IllegalArgumentException e) 
    {
      Log.e("megabeat", e.toString());
      return;
    }

    // The binder runs for each bound view in each row. Returning true means the view was filled
    // here; returning false lets the adapter set the text itself.
    adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() 
    {
      public boolean setViewValue(View view, Cursor cursor, int columnIndex) 
      {
        if (view.getId() == R.id.row_icon) 
        {
          ImageView iv = (ImageView) view;
          
          BitmapFactory.Options opt = new BitmapFactory.Options();
          // A sample size above 1 asks the decoder for a smaller bitmap than the stored thumbnail,
          // before it is scaled below.
          opt.inSampleSize = 3;
          
          DisplayMetrics metrics = new DisplayMetrics();
          VideoSelector.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
          
          // The thumbnail is looked up by the media store id, not by the path value the adapter
          // passes for this view.
          long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));

          Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
              getContentResolver(), videoId,
              MediaStore.Video.Thumbnails.MICRO_KIND, opt);
          
          if (bitmap != null) 
          {
            // Sizes are in density-independent units, so on a display with density 2.0 the icon
            // becomes 160 by 160 pixels, whatever the source aspect ratio.
            int nHeight = (int) (80 * metrics.density);
            int nWidth = (int) (80 * metrics.density);
            Bitmap bmpThumbnail = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, true);
            iv.setImageDrawable(new BitmapDrawable(bmpThumbnail));
          
            return true;
          } 
          else 
          {
            // When the store has no thumbnail, the bundled album image is used and scaled to the
            // same size.
            bitmap = BitmapFactory.decodeResource(VideoSelector.this.getResources(), R.drawable.album);
            
            if (bitmap != null) 
            {
              int nHeight = (int) (80 * metrics.density);
              int nWidth = (int) (80 * metrics.density);
              Bitmap bmpThumbnail = Bitmap.createScaledBitmap(bitmap, nWidth, nHeight, true);
              iv.setImageDrawable(new BitmapDrawable(bmpThumbnail));
              
              return true;
            }
            
            // Returns true even when both images are missing, so the adapter never applies its own
            // binding of the path to the icon.
            return true;
          }
        } 
        else if (view.getId() == R.id.row_duration) 
        {
          // The stored duration is in milliseconds: 3723045 shows as 01:02:03. The split matches
          // MediaUtils.formatMillis, but the millisecond part is dropped.
          int duration = cursor.getInt(cursor
              .getColumnIndex(MediaStore.Video.Media.DURATION));
          TextView tv = (TextView) view;

          duration /= 1000; // Make milisec to sec
          int sec = duration % 60;
          duration /= 60;
          int min = duration % 60;
          String strMin = String.valueOf(min);
          String strSec = String.valueOf(sec);

          String strHour = String.valueOf((duration / 60));
          if (strHour.length() == 1) 
          {
            strHour = "0" + strHour;
          }
          
          if (strMin.length() == 1) 
          {
            strMin = "0" + strMin;
          }

          if (strSec.length() == 1) 
          {
            strSec = "0" + strSec;
          }

          tv.setText(strHour + ":" + strMin + ":" + strSec);
          
          return true;
        } 
        else 
        {
          // Any other bound view, here the title, falls back to the adapter's default text
          // binding.
          return false;
        }
      }
    });

    registerForContextMenu(getListView());
  }
  
  /**
   * Finishes with RESULT_OK rather than a cancel code, so a caller must treat an empty videoPath
   * as no selection.
   */
  public void onBackPressed()
  {
    Intent intent = new Intent();
    intent.putExtra("videoPath", "");
    setResult(RESULT_OK, intent);
    
    finish();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
  }

  /**
   * Returns a managed cursor over every external video, holding the five columns the adapter and
   * binder read, newest modification date first. managedQuery ties the cursor's lifecycle to this
   * activity.
   */
  private Cursor queryVideos() 
  {
    List<String> list = new ArrayList<String>();
    
    if (this.filterEnabled == true)
    {
      list.add("%");
    } 
    else 
    {
      list.add("%");
    }

    String[] projection = new String[5];
    
    projection[0] = MediaStore.Video.Media._ID;
    projection[1] = MediaStore.Video.Media.TITLE;
    projection[2] = MediaStore.Video.Media.DURATION;
    projection[3] = MediaStore.Video.Media.DATA;
    projection[4] = MediaStore.Video.Media.MINI_THUMB_MAGIC;

    Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        projection, null, null, MediaStore.Video.VideoColumns.DATE_MODIFIED + " DESC");

    return cursor;
  }

  private static final String[] INTERNAL_AUDIO_COLUMNS = new String[] {
      android.provider.BaseColumns._ID, MediaStore.Audio.AudioColumns.DATA,
      MediaStore.Audio.AudioColumns.TITLE,
      MediaStore.Audio.AudioColumns.ARTIST,
      MediaStore.Audio.AudioColumns.ALBUM,
      MediaStore.Video.Media.MINI_THUMB_MAGIC,
      "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\"", };

  private static final String[] EXTERNAL_AUDIO_COLUMNS = new String[] {
      android.provider.BaseColumns._ID, MediaStore.Audio.AudioColumns.DATA,
      MediaStore.Audio.AudioColumns.TITLE,
      MediaStore.Audio.AudioColumns.ARTIST,
      MediaStore.Audio.AudioColumns.ALBUM,
      MediaStore.Video.Media.MINI_THUMB_MAGIC,
      "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"", };

  public void onTextChanged(CharSequence s, int start, int before, int count) 
  {
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after) 
  {
  }

  /**
   * Requeries on every edit, once the list has its adapter. changeCursor closes the previous
   * cursor.
   */
  public void afterTextChanged(Editable s) 
  {
    // Before onCreate has set an adapter there is nothing to refresh, so edits are ignored.
    if (adapter != null)
      adapter.changeCursor(queryVideos());
  }
}
