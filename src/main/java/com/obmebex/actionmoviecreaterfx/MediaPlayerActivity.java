/*
 * Does all its work in onCreate: the MediaController is attached before the path is set, and start
 * is called right after setVideoPath. An intent without extras makes getExtras() return null and
 * onCreate throw.
 */
package com.obmebex.actionmoviecreaterfx;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the file named by the "videopath" extra, with playback controls.
 */
public class MediaPlayerActivity extends Activity {
	VideoView mediaplayer_video;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mediaplayerview);
		mediaplayer_video = (VideoView) findViewById(R.id.mediaplayer_video);
		mediaplayer_video.setMediaController(new MediaController(this));
		mediaplayer_video.setVideoPath(getIntent().getExtras().getString("videopath"));
		mediaplayer_video.start();
	}
}
