/*
 * Cuts a span out of a video by running the bundled ffmpeg with stream copy and following its
 * stderr for progress. cutVideo blocks until ffmpeg's output ends and reports state through static
 * fields; cancel, called from another thread meanwhile, stops ffmpeg and makes cutVideo delete the
 * partial output.
 */
package com.dallalia.videocutter;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class  videoTrimmer extends Activity 
{
	private final String tag 	= "videoTrimmer";
	private DataOutputStream ffmpegInput;
	private String outputPath;
	private String inputPath;
	private String log;
	/**
	 * Static, so these describe the latest cut of any instance; cutVideo resets them at its start.
	 */
	public 	static boolean finished = false;
	public  static boolean failed		= false;
	public  static long progressTime= 0;
	public  static String currentTime= "00:00:00";
	private boolean cancelled 	= false;
	private Process				process;

	public videoTrimmer()
	{
		log = "";
		cancelled = false;
	}

	public String getOutputPath()
	{
		return outputPath;
	}

	public void cancel()
	{
		try
		{
			// Set before sending 'q' so cutVideo deletes the output once the stream ends; before
			// any cut ffmpegInput is null and the exception is only printed.
			cancelled 						= true;
			ffmpegInput.write(("q\n").getBytes("ASCII"));
			ffmpegInput.flush();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}	

	public int cutVideo( int startTime,int duration, String inputPath,String outputPath,boolean free)
	{
		try 
		{
			finished 	 		= false;
			this.inputPath 	= inputPath;
			this.outputPath = outputPath;
			progressTime				= 0;
			failed							= false;
			cancelled 					= false;

			String cmdStart 			= "";
			if (startTime > 0)
			{
			   cmdStart = " -ss " + String.valueOf(startTime);
			}									
			
			String cmdDuration= "";
			// Free mode caps the cut at 180 seconds; otherwise a non-positive duration omits -t
			// and copies to the end.
			if (free)
			{
				cmdDuration	= " -t " + String.valueOf(180) + " ";
			}
			else
			{
					if (duration > 0)
					{
						cmdDuration	= " -t " + String.valueOf(duration) + " ";
					}
			}
			
			// Each option and both paths go to ffmpeg as separate arguments, so no shell reads them.
			List<String> command	= new ArrayList<String>(Arrays.asList(("/data/data/com.dallalia.videocutter/files/ffmpeg" + cmdStart + " -i").split(" ")));
			// Example: startTime 30, duration 60, free false gives ffmpeg -ss 30 -i <input> -y
			// -vcodec copy -acodec copy -t 60 <output>.
			command.add(inputPath);
			command.addAll(Arrays.asList(("-y -vcodec copy -acodec copy" + cmdDuration).trim().split(" ")));
			command.add(outputPath);
			process 							= Runtime.getRuntime().exec(command.toArray(new String[0]));
			ffmpegInput 						= new DataOutputStream(process.getOutputStream());

			BufferedReader readStdErr	= new BufferedReader(
			 new InputStreamReader(process.getErrorStream()));
			
		  String ls = readStdErr.readLine();
		  
		  while (ls != null)
		  {
		  	Log.e(tag,ls);
		  	
		  	// The next line is read before parsing, so the first line is only logged.
		  	ls = readStdErr.readLine();
		  	
		  	try
		  	{
		  		// Lines that fail to parse are skipped by the empty catch, keeping the loop
		  		// running.
		  		String timeText = MediaUtils.extractBetween(ls, " time=",".");
		  		progressTime 		= MediaUtils.parseTimeSeconds(timeText);		
					currentTime 		= timeText;
					// ffmpeg's final 'muxing overhead' summary ends the loop without logging that
					// line.
					String percent	= MediaUtils.extractBetween(ls, "muxing overhead","%");
					if (percent.length() > 0)
						break;
					
					if (ls.contains( "muxing overhead"))
						break;
		  	}
		  	catch (Exception ex)
		  	{
		  		
		  	}
		  	
		  	log = log + ls + "|\n";
		  }
			
		  Thread.sleep(500);
			
			File file					= new File(this.outputPath);
			
			long fileLength		= 0;
			
			if (!cancelled)
			{
				fileLength			= file.length();
			}
			else
			{
				file.delete();
			}
				
			Log.d("Video Cutter", "File Length=" + fileLength); 
						
			// Returns 1 for a non-empty output, 0 when it is empty, missing or cancelled, and -1
			// on an exception.
			if ( fileLength > 0)
			{
				failed = false;
				return 1;
			}
			else
			{
				failed = true;
				return 0;
			}
				
		}
		catch (Exception ex)
		{			
			ex.printStackTrace();
			failed = true;
			return -1;
		}
		finally
		{
			// Runs on every path, so finished becomes true even after an exception.
			if (process != null)
				process.destroy();
			finished = true;
		}
		
	}
}
