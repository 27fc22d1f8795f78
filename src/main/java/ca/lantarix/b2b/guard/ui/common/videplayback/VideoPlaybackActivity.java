/*
 * Plays the video whose path arrives in the intent extra "video_path", full screen, with a centred
 * spinner until playback is ready. onCreate builds a FrameLayout holding the VideoView and the
 * ProgressBar in code, then calls startPlayback, which shows the spinner, sets the source and
 * listeners, and starts playback. The prepared callback hides the spinner, and the completion
 * callback hides it and closes the screen. finish and onCreate set matching slide transitions for
 * leaving and entering, and onStop stops the player.
 */
package ca.lantarix.b2b.guard.ui.common.videplayback;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import ca.lantarix.b2b.guard.AnimationIds;
import ca.lantarix.b2b.guard.base.ui.BaseActivity;
import ca.lantarix.b2b.guard.helper.AppHelper;

public class VideoPlaybackActivity extends BaseActivity {

    private static final String TAG = VideoPlaybackActivity.class.getSimpleName();


    private VideoView videoView;
    private ProgressBar progressBar;

    /**
     * Both listeners are set before start(), so the prepared and completion callbacks are in place
     * before playback begins. The method uses progressBar and videoView, so it must run only after
     * onCreate has created them.
     */
    private void startPlayback() {
        showProgress();
        String url = getIntent().getStringExtra("video_path");
        videoView.setVideoPath(url);
        videoView.setOnPreparedListener(mediaPlayer ->
        {
            mediaPlayer.start();
            onPrepare();
        });

        videoView.setOnCompletionListener(mediaPlayer ->
        {
            onPrepare();
            finish();
        });

        // A new MediaController bound to this activity provides the on-screen playback controls.
        videoView.setMediaController(new MediaController(this));
        videoView.start();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after super.finish() so the exit slides the opposite way to
        // the entry set in onCreate.
        overridePendingTransition(AnimationIds.slide_in_left, AnimationIds.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AnimationIds.slide_in_right, AnimationIds.slide_out_left);
        FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(flParams);

        videoView = new VideoView(this);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(frameParams);

        // The progress bar is added after the video view, so the FrameLayout draws it on top,
        // centred by its gravity.
        frameLayout.addView(videoView);
        frameLayout.addView(progressBar);
        setContentView(frameLayout);


        startPlayback();

    }

    @Override
    protected void onPrepare() {
        AppHelper.runSafely(TAG, () -> progressBar.setVisibility(View.GONE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView.canPause()) {
            videoView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is released once the activity is no longer visible, and nothing in this class
        // starts it again, since startPlayback runs only from onCreate.
        videoView.stopPlayback();
    }

    protected void showProgress() {
        AppHelper.runSafely(TAG, () -> progressBar.setVisibility(View.VISIBLE));
    }
}
