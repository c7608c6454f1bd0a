/*
 * Lists recorded videos from the app's gallery folder in a grid and opens the tapped one in
 * VideoPreviewActivity. onCreate scans the folder for action_FX_ .mp4 names, sets the column width
 * from the screen width, and attaches the adapter only when something was found. The name list and
 * the adapter are static, so the static deleteVideo can remove a name from them. After a preview
 * has been opened, onResume calls notifyDataSetChanged so the grid picks up such changes.
 */
package com.obmebex.actionmoviecreaterfx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity implements View.OnClickListener
{
	GridView grid_video;
	Button btn_gallery_close;
	static EffectsGridImageAdapter effectImageAdapter;
	static List<String> gallery_video;
	String path = ObmebexConstant.EXTERNAL_PATH+"/"+ObmebexConstant.galleryPath+"/"+ObmebexConstant.galleryFolder;
	Obmebex bstgreen;
	/**
	 * Set on the first item tap and not cleared here, so every later resume refreshes the grid.
	 */
	boolean flag=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		
		grid_video=(GridView)findViewById(R.id.grid_effects);
		btn_gallery_close=(Button)findViewById(R.id.btn_gallery_close);
		btn_gallery_close.setOnClickListener(this);
		bstgreen=new Obmebex(this);
		
		// Rebuilt from disk on each create, replacing whatever list the static field held before.
		gallery_video=new ArrayList<String>();
		File file = new File(path);
		// A missing folder, or a listing that returns null, leaves the list empty and leads to the
		// toast below.
		if (file.exists()) 
		{
			File[] list = file.listFiles();
			if (list != null)
			{
				for (File f : list) 
				{
					String fileName = f.getName();
					// Only names with this prefix and the .mp4 extension count; they are stored
					// without the folder, which the adapter adds back.
					if (fileName.startsWith("action_FX_") && fileName.endsWith(".mp4")) 
					{
						gallery_video.add(fileName);
					}
				}
			}
		}
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int deviceHeight = displaymetrics.heightPixels;
		int deviceWidth = displaymetrics.widthPixels;
		// Same tiers as the adapter's thumbnail sizes; below 480 pixels the layout's column width
		// stays.
		if(deviceWidth>=1280)
		{	
			grid_video.setColumnWidth(160);//ColumnWidth with the respect device width. 
		}
		else if(deviceWidth>=800)
		{
			grid_video.setColumnWidth(120);
		}
		else if(deviceWidth>=480)
		{
			grid_video.setColumnWidth(80);
		}
		
		// With no files, no adapter is set, so the grid stays empty and no item click can happen.
		if(gallery_video.size()!=0)
		{
			effectImageAdapter=new EffectsGridImageAdapter(this, gallery_video, ObmebexConstant.VIEW_TYPE_GALLERY);
			grid_video.setAdapter(effectImageAdapter);
		}
		else
		{
			Toast.makeText(this, "Video Gallery is empty.", Toast.LENGTH_SHORT).show();
		}

		grid_video.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{   
				flag=true;
				bstgreen.start(ObmebexConstant.CLICK_SOUND, ObmebexConstant.SOUND_TYPE_CLICK);
				Intent watch=new Intent(GalleryActivity.this,VideoPreviewActivity.class);
				// Passes the bare file name, and the view type tells the preview that the file
				// came from the gallery.
				watch.putExtra(ObmebexConstant.VIDEO_FILENAME, gallery_video.get(position));
				watch.putExtra(ObmebexConstant.VIEW_TYPE, ObmebexConstant.VIEW_TYPE_GALLERY);
				startActivity(watch);
			}
		});
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if(flag)
		{
			effectImageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes the first matching name and hands the same list back to the adapter. Each field is
	 * null until onCreate has set it, and the adapter also stays null when the folder held no
	 * videos.
	 */
	public static void deleteVideo(String filename) 
	{
		if (gallery_video != null) 
		{
			gallery_video.remove(filename);
		}
		if (effectImageAdapter != null) 
		{
			effectImageAdapter.setList(gallery_video);
		}
	}

	@Override
	public void onClick(View v) 
	{
		bstgreen.start(ObmebexConstant.CLICK_SOUND, ObmebexConstant.SOUND_TYPE_CLICK);
		switch(v.getId())
		{
		case R.id.btn_gallery_close:
		{
			finish();
		}
		}
	}
}
