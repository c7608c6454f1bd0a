/*
 * Holds the helpers that each screen creates with its own context. Only one MediaPlayer is kept at
 * a time: start releases the previous one before it opens the next asset, and stop frees it, so
 * callers must call stop to release a looping sound. Copies from assets and from file paths all go
 * through write, which streams in 8 KB chunks and closes both streams. The housekeeping methods
 * act on workingPath, the hidden folder under external storage.
 */
package com.obmebex.actionmoviecreaterfx;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.example.ads.BannerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sounds, asset and file copies, the working folder's housekeeping and the banner of a screen.
 */
public class Obmebex
{
	Context context;
	MediaPlayer player;
	/**
	 * Built from ObmebexConstant's static paths, which are fixed when that class first loads.
	 */
	String workingPath = ObmebexConstant.FILE_SAVE_PATH + "/" + ObmebexConstant.folderName;

	public Obmebex(Context context)
	{
		this.context = context;
	}

	// Plays an asset sound: a click once, an effect sound looping until stop()
	public void start(String sound, int type)
	{
		// Releasing first keeps a click from overlapping the looping player; if openFd fails
		// below, player stays null.
		stop();
		try
		{
			AssetFileDescriptor afd = context.getAssets().openFd(sound);
			player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// The descriptor can be closed once setDataSource has returned, because the player
			// holds its own reference.
			afd.close();
			// Only SOUND_TYPE_EFFECT loops; SOUND_TYPE_CLICK or any other value plays once.
			player.setLooping(type == ObmebexConstant.SOUND_TYPE_EFFECT);
			player.prepare();
			player.start();
		}
		catch (IOException e)
		{
			Log.i("myLog", "sound exception:" + e.toString());
		}
	}

	public void stop()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
	}

	/**
	 * Errors such as a missing asset or an unwritable destination are logged and swallowed, so a
	 * caller that needs the file must check it, for example with isFileExists.
	 */
	public void copyFile(String assetName, String destPath)
	{
		try
		{
			write(context.getAssets().open(assetName), new FileOutputStream(destPath));
		}
		catch (IOException e)
		{
			Log.i("myLog", "copyFile exception:" + e.toString());
		}
	}

	/**
	 * Unlike copyFile and copyVideoFile, this lets the IOException reach the caller.
	 */
	public void copy(String src, String dst) throws IOException
	{
		write(new FileInputStream(src), new FileOutputStream(dst));
	}

	public void copyVideoFile(String src, String dst)
	{
		try
		{
			copy(src, dst);
		}
		catch (IOException e)
		{
			Log.i("myLog", "copyVideoFile exception:" + e.toString());
		}
	}

	private static void write(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			int read;
			// read returns -1 only at end of stream and may fill less than the buffer, so only the
			// bytes actually read are written.
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
		}
		finally
		{
			// The finally block closes both streams even when a read or write fails.
			in.close();
			out.close();
		}
	}

	public boolean isFileExists(String path)
	{
		return new File(path).exists();
	}

	// The two folders that RenderingProcess fills with the effect's frames
	public void createFolders()
	{
		// mkdirs also creates workingPath itself when it is missing.
		new File(workingPath + "/" + ObmebexConstant.effectRGBFolder).mkdirs();
		new File(workingPath + "/" + ObmebexConstant.effectAlphaFolder).mkdirs();
	}

	public void deleteFolders()
	{
		String[] folders = { ObmebexConstant.effectRGBFolder, ObmebexConstant.effectAlphaFolder };
		for (String folder : folders)
		{
			File dir = new File(workingPath + "/" + folder);
			// listFiles returns null for a missing folder, so a second call finds nothing to
			// delete.
			File[] frames = dir.listFiles();
			if (frames != null)
				for (File frame : frames)
					frame.delete();
			// The folder is removed after its frames because File.delete does not remove a
			// non-empty directory.
			dir.delete();
		}
	}

	// Removes the working folder's files but the one named; "" keeps none
	public void deleteFiles(String keep)
	{
		// For example, deleteFiles("input.mp4") deletes every other plain file in the working
		// folder.
		deleteTempFiles(keep, keep);
	}

	public void deleteTempFiles(String keep1, String keep2)
	{
		File[] files = new File(workingPath).listFiles();
		if (files == null)
			return;
		for (File f : files)
		{
			// The isFile check means directories, the frame folders included, are left untouched.
			if (f.isFile() && !f.getName().equals(keep1) && !f.getName().equals(keep2))
				f.delete();
		}
	}

	// Removes the render's intermediate files: frames, sounds, the cut clip and temp_ output
	public void deleteRenderFiles()
	{
		File[] files = new File(workingPath).listFiles();
		if (files == null)
			return;
		for (File f : files)
		{
			// For example, input.mp4 and temp_out.mp4 are deleted, while input_full.mp4 and any
			// other .mp4 stay.
			String name = f.getName();
			if (name.endsWith(".jpg") || name.endsWith(".wav") || name.endsWith(".mp2")
					|| name.equals(ObmebexConstant.inputVideoName) || name.startsWith("temp_"))
				f.delete();
		}
	}

	// Puts the ad network's banner into the screen's banner layout once
	public void addBanner(Activity activity, RelativeLayout layout)
	{
		// The child-count check makes a second call on the same layout add nothing.
		if (layout.getChildCount() == 0)
			layout.addView(new BannerView(activity), new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
