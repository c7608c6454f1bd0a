/*
 * Extracts still frames from an effect's RGB video and its alpha video by running two ffmpeg
 * processes at once, each on its own background thread. The effect name and frame size are read
 * from VideoData when the object is built. Each thread reads ffmpeg's merged output line by line
 * and turns the Duration and time= values into a progress number from 0 to 20. When the output
 * ends, or when starting fails, the thread sets its done flag. Callers poll the state and progress
 * getters, and stopProcessing kills whichever processes have started.
 */
package com.obmebex.actionmoviecreaterfx;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenderingProcess {
	boolean isRGBFrameDone=false;
	boolean isAlphaFrameDone=false;
	Process ffmpegProcessRGB=null;
	Process ffmpegProcessAlpha=null;
	
	String LOGTAG = "GREENSCREEN";
	int frame_rate=24; //frame rate
	String packageName="";
	int mFrameWidth=0;
	int mFrameHeight=0;
	int progressRGB=0;
	int progressAlpha=0;
	/**
	 * Captures the text after "Duration: " up to the next comma, which the parser below expects in
	 * hh:mm:ss.xx form.
	 */
	Pattern durPattern=Pattern.compile("(?<=Duration: )[^,]*");
	Pattern timePattern=Pattern.compile("(?<=time=)[\\d.]*");;
	String previewName="";
	public RenderingProcess() 
	{
		// These values are read once, so later changes to VideoData do not affect this instance.
		previewName=VideoData.getEffect();
		mFrameWidth=VideoData.getFrameWidth();
		mFrameHeight=VideoData.getFrameHeight();
		// The package name locates the ffmpeg binary inside the app's data directory.
		packageName=getClass().getPackage().getName();
		Log.i("myLog", "packagename:"+packageName);
	}
	
	//Method to get the RGB and alpha frames from the effect videos
	public void startEffectToFrame()
	{
		// Resamples to frame_rate and scales to the frame size, writing numbered PNGs named
		// effects-N.png; the alpha command writes effect-N.png into a different folder.
		final String[] ffmpegEffectCommand = {
				"/data/data/"+packageName+"/ffmpeg","-i",
				ObmebexConstant.FILE_SAVE_PATH+"/"+ObmebexConstant.folderName+"/"+previewName+"_rgb.mp4",
				"-r", ""+frame_rate,"-s",mFrameWidth+"x"+mFrameHeight,
				"-f", "image2", "-y", 
				ObmebexConstant.FILE_SAVE_PATH+"/"+ObmebexConstant.folderName+"/"+ObmebexConstant.effectRGBFolder+"/"+"effects-%01d.png"	
			    };
		
		
			new Thread(new Runnable() 
			{   
			   public void run() 
			   {
				   try
					{
						isRGBFrameDone=false;
						Log.i("myLog", "ffmpegprocess::rgbbbbbb before:::::::");
						
						// Merging stderr into stdout lets this one reader see ffmpeg's log lines,
						// which carry Duration and time=.
						ffmpegProcessRGB = new ProcessBuilder(ffmpegEffectCommand).redirectErrorStream(true).start();
						Log.i("myLog", "ffmpegprocess::rgbbbbbb");
					  	
					  	{
					  		 BufferedReader reader1 = new BufferedReader(new InputStreamReader(ffmpegProcessRGB.getInputStream()));
						  	  String line1 = ""; 
						  	 double totalRGBSec=0.0;
						  	  while ((line1 = reader1.readLine()) != null)
						  	   {
						  		    // The try is per line, so a malformed line is logged and
						  		    // skipped while reading goes on.
						  		    try{
						  		    	Matcher durMatch = durPattern.matcher(line1);
						  		    	Matcher timeMatch=timePattern.matcher(line1);
										if(timeMatch.find())
										{
											double tempCurSec=Double.parseDouble(timeMatch.group(0));
											// The total is in milliseconds and the time in
											// seconds, so 20000 gives a 0–20 scale: time=5 over
											// 10000 ms yields 10. Before any Duration line is seen
											// the divisor is 0, and the int cast of the resulting
											// infinity gives Integer.MAX_VALUE.
											progressRGB=(int)((20000*tempCurSec)/totalRGBSec);
											Log.i("myLog", "progressRGB:"+progressRGB);
										}
										else
										{
											Log.i("myLog","not found::");
											
										}

										if(durMatch.find()){
											String totaltxt=durMatch.group(0);
											Log.i("myLog", "line2:total:"+totaltxt);
											String[] token = totaltxt.split(":");//split hh:mm:ss
											// For example, "00:01:05.50" gives (0 + 60 + 5.5) *
											// 1000 = 65500.
											totalRGBSec = (3600 * Integer.parseInt(token[0]) + 60 * Integer.parseInt(token[1]) + Double.parseDouble(token[2]))*1000;
											Log.i("myLog", "totalRGBSec video:"+totalRGBSec);
										
										
										}
										
										
						  		    }catch(Exception e){
						  		    	Log.i("myLog", "line2:catch"+e.toString());
						  		    }
						  		    
						  	    }
						  	   reader1.close();
						  	   // Once output has ended the stage is forced to the full value of
						  	   // 20.
						  	   progressRGB=20;
						  	   isRGBFrameDone=true;
					  		
							}
					  	
					}catch(Exception ex1) 
						{
					  		// The flag is set on failure too, so pollers stop waiting; the
					  		// progress value stays where it was.
					  		isRGBFrameDone=true;
						  Log.i("myLog", "exception in diff thread:::" +ex1.toString());
						}  
			     }  
			}).start();
		//Alpha threading
			final String[] ffmpegEffect_Alpha_Command = {
				    "/data/data/"+packageName+"/ffmpeg", "-i",
				    ObmebexConstant.FILE_SAVE_PATH+"/"+ObmebexConstant.folderName+"/"+previewName+"_alpha.mp4",
			        "-r", ""+frame_rate,"-s",mFrameWidth+"x"+mFrameHeight,
			        "-f", "image2", "-y",
			        ObmebexConstant.FILE_SAVE_PATH+"/"+ObmebexConstant.folderName+"/"+ObmebexConstant.effectAlphaFolder+"/"+"effect-%01d.png"	
				    };
		    
			// The alpha thread mirrors the RGB one and runs at the same time, with its own total
			// and progress.
			new Thread(new Runnable() 
			{  
			    public void run()
			    {
			    	try
					{
			    		isAlphaFrameDone=false;
			    		Log.i("myLog", "ffmpegprocess::alpha before:::::::");
							
						ffmpegProcessAlpha = new ProcessBuilder(ffmpegEffect_Alpha_Command).redirectErrorStream(true).start();
						Log.i("myLog", "ffmpegprocess::alpha:::::::");
					  	{
						  		BufferedReader reader2 = new BufferedReader(new InputStreamReader(ffmpegProcessAlpha.getInputStream()));
						  		Log.v(LOGTAG, "***Starting FFMPEG***");
						  		String line2 = ""; 
						  		double totalAlphaSec=0.0;
						  		while ((line2 = reader2.readLine()) != null)
						  	    {
						  			    try{						  			    	
						  			    		Matcher durMatch = durPattern.matcher(line2);
						  			    		
						  			    		Matcher timeMatch=timePattern.matcher(line2);
						  			    		if(timeMatch.find())
						  					    {
													double tempCurSec=Double.parseDouble(timeMatch.group(0));
													progressAlpha=(int)((20000*tempCurSec)/totalAlphaSec);
						  					    }
						  			    		else
						  			    		{
						  			    			Log.i("myLog","not found::");
						  			    		}
						  			    		
						  			    		if(durMatch.find()){
						  			    			String totaltxt=durMatch.group(0);
						  			    			Log.i("myLog", "line2:total:"+totaltxt);
						  			    			String[] token = totaltxt.split(":");//split hh:mm:ss
						  			    			totalAlphaSec = (3600 * Integer.parseInt(token[0]) + 60 * Integer.parseInt(token[1]) + Double.parseDouble(token[2]))*1000;
						  			    			Log.i("myLog", "totalAlphaSec Video:"+totalAlphaSec);
						  			    		}
						  			    				
						  			    }catch(Exception e){
						  			    	
						  			     Log.i("myLog", "line2:catch"+e.toString());
						  			    }
						  			    
						  			  }
						  		reader2.close();
						  		progressAlpha=20;
						  		isAlphaFrameDone=true;
						  		
					  	}
			    	}
					catch(Exception ex2) {
						  Log.i("myLog", "line2:catch11" +ex2.toString());
						  isAlphaFrameDone=true;
						}  
			   }
			}).start();
	}
	/**
	 * True once the thread has finished or failed; the two outcomes look the same here.
	 */
	public boolean getRGBState(){
		
		return isRGBFrameDone;
	}
	public boolean getAlphaState(){
		
		return isAlphaFrameDone;
	}
	public int getAlphaProgress(){
			return progressAlpha;
	}
	public int getRGBProgress(){
			return progressRGB;
	}
	/**
	 * A process is still null if its thread has not reached start. After destroy, the reading
	 * thread either hits end of stream or an exception, and in both cases it sets its done flag.
	 */
	public void stopProcessing(){
		if(ffmpegProcessAlpha!=null)
			ffmpegProcessAlpha.destroy();
		if(ffmpegProcessRGB!=null)
			ffmpegProcessRGB.destroy();
	}

}
