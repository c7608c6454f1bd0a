package com.obmebex.actionmoviecreaterfx;

/**
 * Static state shared across the app for the current effect and frame size. Values persist until
 * overwritten, and the frame size starts at the ObmebexConstant defaults.
 */
public class VideoData 
{
	static long videoLength;
	static long effectLength;
	static String effectName="";
	
	static int frame_height = ObmebexConstant.default_frame_height;
	static int frame_width = ObmebexConstant.default_frame_width;
	public static void setVideoLength(long len)
	{
		videoLength = len;
	}
	public static long getVideoLength()
	{
		return videoLength;
	}
	
	public static void setEffectVideoLength(long len)
	{
		VideoData.effectLength = len;
	}
	public static long getEffectVideoLength()
	{
		return effectLength;
	}
	
	public static void setEffect(String effect)
	{
		effectName = effect;
	}

	public static String getEffect()
	{
		return effectName;
	}
	
	public static void setFrameWidth(int frame_width)
	{
		VideoData.frame_width=frame_width;
	}
	
	public static void setFrameHeight(int frame_height)
	{
		VideoData.frame_height=frame_height;
	}
	
	public static int getFrameWidth()
	{
		return VideoData.frame_width;
	}
	
	public static int getFrameHeight()
	{
		return VideoData.frame_height;
	}
}
