package com.obmebex.actionmoviecreaterfx;

import android.os.Environment;

/**
 * Names, paths, keys and sizes shared by the screens. The working folder holds the effect clips,
 * the recording and the render's intermediate files; the gallery folder holds the saved clips.
 */
public class ObmebexConstant
{
	// Default frame size, also the largest recording size; the final encode sets aspect 3:2.
	public static final int default_frame_width = 720;
	public static final int default_frame_height = 480;

	// Sounds in the app's assets
	public static final String CLICK_SOUND = "click.mp3";
	public static final String EFFECT_BACKGROUND_SOUND = "effects_background.mp3";
	public static final String EFFECT_PREVIEW_BACKGROUND_SOUND = "preview_background.mp3";
	public static final int SOUND_TYPE_CLICK = 1;
	public static final int SOUND_TYPE_EFFECT = 2;

	public static final String WEBSITE_LINK = "http://www.example.com";
	public static final String DEVELOPER_WEB_LINK = "http://developer.example.com";
	public static final String COMPANY_EMAIL = "info@example.com";

	public static final String EXTERNAL_PATH = Environment.getExternalStorageDirectory().getPath();
	public static final String FILE_SAVE_PATH = EXTERNAL_PATH;
	public static final String folderName = ".actionmoviefx";
	public static final String effectRGBFolder = "effect_rgb";
	public static final String effectAlphaFolder = "effect_alpha";
	public static final String galleryPath = "Obmebex";
	public static final String galleryFolder = "ActionMovieFX";
	public static final String inputVideoName_full = "input_full.mp4";
	public static final String inputVideoName = "input.mp4";
	public static final int input_video_bitrate = 3000000;
	public static final int video_bitrate = 2000000;

	// Intent extras and view types
	public static final String EFFECT_NAME = "effect_name";
	public static final String EFFECT_PREVIEW_NAME = "effect_preview_name";
	public static final String VIDEO_FILENAME = "video_filename";
	public static final String VIEW_TYPE = "view_type";
	public static final String VIEW_TYPE_GALLERY = "gallery";
	public static final String VIEW_TYPE_VIDEO_EDIT = "video_edit";

	// The extra key of a pack type; each pack type is also the preference key of an owned pack.
	public static final String PACK_TYPE = "pack_type";
	public static final String PACK_TYPE_1 = "pack_1";
	public static final String PACK_TYPE_2 = "pack_2";
	public static final String PACK_TYPE_3 = "pack_3";
	public static final String PACK_TYPE_4 = "pack_4";
}
