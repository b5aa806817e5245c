/*
 * Runs the bundled ffmpeg with only an input file and picks container, timing, stream and audio
 * details out of its stderr report by searching for marker strings. retrieveVideoInfo must run
 * first; it clears most parsed fields before parsing, and only the duration is exposed through a
 * getter.
 */
package com.dallalia.videocutter;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class videoGetInfo extends Activity 
{
	private final String tag 	= "videoGetInfo";
	
	private String output			= "";
	
	private String container;
	private String creationTime;
	private String duration;
	private String videoInfo;
	private String audioInfo;
	public 	String streamInfo		;
	private String pixelFormat;
	private String bitrate;
	private String frameRate;
	private String sampleRate;
	private String channels;
	private String audioBitrate;

	public void retrieveVideoInfo(String InputPath)
	{
		try 
		{
			output		 		= "";
			
			container 			= "";
			creationTime 		= "";
			duration	 	 		= "";
			videoInfo	 			= "";
			audioInfo	 			= "";
			pixelFormat 		= "";
			bitrate	 				= "";
			frameRate		 	= "";
			sampleRate 			= "";
			channels 			= "";
			audioBitrate		= "";
			
			// The path goes to ffmpeg as its own argument, so no shell reads it.
			Process process 						= Runtime.getRuntime().exec(new String[] {"/data/data/com.dallalia.videocutter/files/ffmpeg", "-i", InputPath});
			
			BufferedReader readStdErr	= new BufferedReader(
	        new InputStreamReader(process.getErrorStream()));
	
			// With only -i, ffmpeg prints its report on stderr; each line gets a '|' terminator so
			// that markers ending in '|' stop at the line end.
			String ls = readStdErr.readLine();		
		  while (ls != null)
		  {
		  	Log.d(tag,ls);
		  	output = output + ls + "|\n";
		  	ls = readStdErr.readLine();
		  }
		  process.destroy();
		  
		  // Parsing is skipped when ffmpeg printed nothing, leaving the fields empty.
		  if (output.length() > 0)
		  {
		  	container 			= MediaUtils.extractBetween(output, "Input #0, ",", from");
		  	creationTime 		= MediaUtils.extractBetween(output, "creation_time   :","|");
		  	creationTime 		= creationTime.trim();
		  	// Text stops at the first '.', dropping fractional seconds: ' 00:01:23.45' becomes
		  	// '00:01:23' after trim.
		  	duration	 	 			= MediaUtils.extractBetween(output, "Duration:",".");
		  	duration	 	 			= duration.trim();
		  	videoInfo	 			= MediaUtils.extractBetween(output, "Video: ",",");
		  	audioInfo	 			= MediaUtils.extractBetween(output, "Audio: ",",");
		  	// Only the first three characters of the audio codec text are kept.
		  	if (audioInfo.length() > 3)
		  		audioInfo = audioInfo.substring(0,3);
		  	
		  	streamInfo	 		= MediaUtils.extractBetween(output, "Stream #0.0","|");
		  	// The colon form of the stream id is tried when the dot form gives an empty result.
		  	if (streamInfo.length() == 0)
		  		streamInfo	 	= MediaUtils.extractBetween(output, "Stream #0:0","|");
		  	
		  	pixelFormat 		= MediaUtils.extractBetween(output, "p, ",",");
		  	bitrate	 						= MediaUtils.extractBetween(output, "bitrate: ","|");
		  	frameRate		 	= MediaUtils.extractBetween(output, "kb/s, ",",");
		  	// Sample rate, channels and audio bitrate are searched only inside the text after
		  	// '0.1' up to the line end.
		  	String Audio			= MediaUtils.extractBetween(output, "0.1","|");
		  	sampleRate 			= MediaUtils.extractBetween(Audio, ", ",",");
		  	channels 				= MediaUtils.extractBetween(Audio, "Hz, ",",");
		  	audioBitrate		= MediaUtils.extractBetween(Audio, "s16, "," kb/s");
		  	
		  	// The unit is added only when a bitrate was found, so a missing value stays empty.
		  	if (audioBitrate.length() > 0)
		  		audioBitrate = audioBitrate + "kb/s";
		  	
		  }
		  
			Log.d(tag,output);
			Log.d(tag,"retrieveVideoInfo Finished");
	
		} catch (Exception e1) {
			// Failures are only printed; fields keep whatever they held at that point.
			e1.printStackTrace();
		}
	
	}
	/** Should only be used after calling retrieveVideoInfo **/
	public String getDuration()
	{
		return duration;
	}
}
