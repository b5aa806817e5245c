/*
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks: video
 * rows kept in SQLite, inserted and queried through MediaStore.Video.Media.EXTERNAL_CONTENT_URI.
 * Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreProvider extends ContentProvider
{
  private static final String TABLE = "video";

  private SQLiteOpenHelper helper;

  @Override
  public boolean onCreate()
  {
    helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1)
    {
      @Override
      public void onCreate(SQLiteDatabase db)
      {
        db.execSQL("CREATE TABLE " + TABLE + " ("
            + MediaStore.Video.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + MediaStore.Video.Media.DISPLAY_NAME + " TEXT, "
            + MediaStore.Video.Media.TITLE + " TEXT, "
            + MediaStore.Video.Media.DATA + " TEXT, "
            + MediaStore.Video.Media.SIZE + " INTEGER, "
            + MediaStore.Video.Media.MIME_TYPE + " TEXT, "
            + MediaStore.Video.Media.DURATION + " INTEGER, "
            + MediaStore.Video.Media.DATE_MODIFIED + " INTEGER, "
            + MediaStore.Video.Media.MINI_THUMB_MAGIC + " INTEGER)");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
      {
      }
    };
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    // The URI is ignored, so every query reads the one video table, and an item URI ending in an
    // id returns all matching rows, unlike the device's provider, which narrows it to that row.
    Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  /**
   * Like a device, a row without DATE_MODIFIED gets the time of the insert, in seconds.
   */
  @Override
  public Uri insert(Uri uri, ContentValues values)
  {
    ContentValues row = new ContentValues(values);
    if (!row.containsKey(MediaStore.Video.Media.DATE_MODIFIED))
    {
      row.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
    }
    long id = helper.getWritableDatabase().insert(TABLE, null, row);
    getContext().getContentResolver().notifyChange(uri, null);
    return ContentUris.withAppendedId(uri, id);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
  }

  @Override
  public String getType(Uri uri)
  {
    // Gives null for every URI, where the device's provider reports the MIME type of its media
    // URIs.
    return null;
  }
}
