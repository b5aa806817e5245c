package com.dallalia.videocutter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in Robolectric as a device's launcher does, prints that MainActivity is resumed
 * and writes a PNG of its screen: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
  /**
   * The SD card, one folder for as long as the classes live, as AppConfig.OUTPUT_DIR is computed
   * once.
   */
  static File sdCard;

  /**
   * Mounts the SD card, registers the media provider and starts the activity of the manifest's
   * launcher intent.
   */
  @SuppressWarnings("unchecked")
  public static ActivityController<MainActivity> launch() throws Exception
  {
    if (sdCard == null)
    {
      sdCard = Files.createTempDirectory("sdcard").toFile();
    }
    ShadowEnvironment.setExternalStorageDirectory(sdCard.toPath());
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

    Context app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
    return Robolectric.buildActivity(launcher, intent).setup();
  }

  @Test
  public void start() throws Exception
  {
    MainActivity activity = launch().get();
    System.out.println(activity.getLocalClassName() + (activity.isResumed() ? " resumed" : " not resumed"));

    View screen = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    File png = new File("target/screen.png").getAbsoluteFile();
    try (FileOutputStream out = new FileOutputStream(png))
    {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen: " + png);
  }
}
