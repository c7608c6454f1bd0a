/*
 * Supplies the image cells for a GridView in one of two modes: effect icons from a list of
 * drawables, or micro video thumbnails for file names found in the gallery folder. The constructor
 * used decides which list is filled, and getCount and getView both branch on type to read that
 * same list. In gallery mode the context is cast to Activity so display metrics can set the
 * thumbnail size. setList swaps the name list, and the grid shows the new list on the next
 * notifyDataSetChanged.
 */
package com.obmebex.actionmoviecreaterfx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class EffectsGridImageAdapter extends BaseAdapter 
{
	private Context context;
	private List<Drawable> drawables_effects;
	private List<String> gallery_video;
	String type="";
	Activity activity;
	/**
	 * Folder that the gallery names are resolved against; each entry in gallery_video is a bare
	 * file name that is joined to this path.
	 */
	String path = ObmebexConstant.EXTERNAL_PATH+"/"+ObmebexConstant.galleryPath+"/"+ObmebexConstant.galleryFolder;
	
	public EffectsGridImageAdapter(Context context, List<Drawable> drawables_effects)
	{
		this.context = context;
		this.drawables_effects = drawables_effects;
	}
	public EffectsGridImageAdapter(Context context, List<String> videopath, String type) 
	{
		this.context = context;
		this.gallery_video = videopath;
		this.type=type;
		activity=(Activity) context;
	}
	
	/**
	 * Replaces the list reference only; the grid shows the change once notifyDataSetChanged is
	 * called on this adapter.
	 */
	void setList(List<String> data)
	{
		this.gallery_video = data;
	}
	
	@Override
	public int getCount() 
	{
		return type.equals(ObmebexConstant.VIEW_TYPE_GALLERY) ? gallery_video.size() : drawables_effects.size();
	}

	/**
	 * Both getItem and getItemId return the position itself, so callers index the lists with it.
	 */
	@Override
	public Object getItem(int position) 
	{
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View grid=convertView;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		 // A recycled cell is reused as it is, and its image is set again below, so the old
		 // picture does not stay.
		 if(convertView == null)
		 {
			 new View(context);
			 grid = inflater.inflate(R.layout.effect_gridview, null);
		 }

		ImageView imageView = (ImageView) grid.findViewById(R.id.img_effect_grid);
		
		if(type.equals(ObmebexConstant.VIEW_TYPE_GALLERY))
		{
			// Decodes a frame from the file each time a cell is bound; if the file cannot be
			// decoded the result is null and the image is cleared.
			Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(path+"/"+gallery_video.get(position), MediaStore.Video.Thumbnails.MICRO_KIND);
			imageView.setImageBitmap(bmThumbnail);
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
	        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	        int deviceHeight = displaymetrics.heightPixels;
	        int deviceWidth = displaymetrics.widthPixels;
			
	        // Thumbnail size follows the device width
	        if(deviceWidth >= 1280)
	        {	
	        	// Sizes are in pixels and match the column widths that GalleryActivity sets. For
	        	// example, a screen 1080 pixels wide falls into the 800 tier and gets 120 x 120,
	        	// while below 480 the layout's own size is kept.
	        	imageView.getLayoutParams().height = 160;
	        	imageView.getLayoutParams().width = 160;	 
			}
	        else if(deviceWidth >= 800)
	        {
	        	imageView.getLayoutParams().height = 120;
	        	imageView.getLayoutParams().width = 120;
	        }
	        else if(deviceWidth >= 480)
	        {
	        	imageView.getLayoutParams().height = 80;
	        	imageView.getLayoutParams().width = 80;
	        }
		}
		else
		{
			imageView.setImageDrawable(drawables_effects.get(position));
		}
		return grid;
	}
}
