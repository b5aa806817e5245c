package com.dallalia.videocutter;

import android.os.AsyncTask;

import java.net.URL;
import java.net.URLConnection;

/**
 * Opens the URL off the UI thread and requests its response, closing it unread. Failures are
 * only printed, and the result is always null.
 */
public final class UrlPingTask extends AsyncTask<Object, Object, Object>
{
  private String url;
  
  protected final Object doInBackground(Object... args)
  {
    return this.ping();
  }
  
  public final void setUrl(String url)
  {
    this.url = url;
  }
  
  private Void ping()
  {
    try
    {
      URLConnection con = new URL(this.url).openConnection();
      con.setDefaultUseCaches(false);
      con.setConnectTimeout(0); //  0 means infinite
      con.getInputStream().close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    
    return null;
  }
}
