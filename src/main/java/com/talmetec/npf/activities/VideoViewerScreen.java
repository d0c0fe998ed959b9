/*
 * Makes the window full-screen and title-less before setting the layout, attaches a media
 * controller anchored to the video view, shows a loader and then starts loading the URL. Playback
 * begins on its own once the player is prepared. The loader is hidden on the first of preparation
 * or error.
 */
package com.talmetec.npf.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talmetec.npf.R;
import com.talmetec.npf.classes.AppBaseActivity;
import com.talmetec.npf.classes.Constants;
import com.talmetec.npf.classes.HelperClass;

/**
 * Plays the video whose URL comes in the VIDEO_LINK extra, with the standard media controls.
 */
public class VideoViewerScreen extends AppBaseActivity {
    private VideoView video_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, because the platform throws
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_viewer_screen);
        video_view = findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(video_view);
        video_view.setMediaController(mediaController);
        // The loader shows until the video is ready or fails.
        HelperClass.showLoader(VideoViewerScreen.this);
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                HelperClass.hideLoader();
                video_view.start();
            }
        });
        video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                HelperClass.hideLoader();
                // Returning false lets VideoView run its own error handling after the loader is
                // hidden.
                return false;
            }
        });
        // Set last, so both listeners are in place before preparation starts.
        video_view.setVideoURI(Uri.parse(getIntent().getStringExtra(Constants.VIDEO_LINK)));
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
