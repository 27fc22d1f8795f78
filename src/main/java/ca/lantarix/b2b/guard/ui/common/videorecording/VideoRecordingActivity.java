/*
 * A full-screen recorder that captures video and audio into the file named by a RecordingConfig.
 * onCreate reads the config, shows a progress state and configures a MediaRecorder; once the
 * preview surface exists the recorder is prepared and recording starts after a short delay, with a
 * once-a-second counter on screen. The stop button stops and releases the recorder and finishes
 * with RESULT_OK, while a prepare failure finishes with another result code. The isRecording flag
 * is shared by start, stop and surface teardown.
 */
package ca.lantarix.b2b.guard.ui.common.videorecording;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import ca.lantarix.b2b.guard.AnimationIds;
import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.ui.BaseActivity;
import ca.lantarix.b2b.guard.helper.AppHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Timer;
import java.util.TimerTask;

public class VideoRecordingActivity extends BaseActivity
        implements SurfaceHolder.Callback {
    private static final String TAG = VideoRecordingActivity.class.getSimpleName();
    /**
     * True only between recorder.start() and the matching stop; guards against a second start and
     * against stopping an idle recorder.
     */
    private boolean isRecording = false;
    private FloatingActionButton stopButton;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    @SuppressLint("MissingPermission")
    private MediaRecorder recorder;
    private Timer timer;
    private AppCompatTextView durationView;
    private RecordingConfig config;
    private ProgressBar progressBar;

    private void bindViews() {
        surfaceView = findViewById(ViewIds.surfaceView);
        stopButton = findViewById(ViewIds.fabStopRecording);
        durationView = findViewById(ViewIds.tvDuration);
        progressBar = findViewById(ViewIds.progressBar);
    }

    public static Intent createIntent(Context context, RecordingConfig configuration) {
        Intent intent = new Intent(context, VideoRecordingActivity.class);
        // The key must match the one onCreate reads.
        intent.putExtra("configuration", configuration);
        return intent;
    }

    private void finishWithSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }


    @SuppressLint("MissingPermission")
    private void initRecorder() {
        // MediaRecorder needs the sources set before setProfile, which sets the output format and
        // encoders, and the format set before the output file; reordering these calls makes them
        // throw.
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

        recorder.setProfile(CamcorderProfile.get(config.quality));

        // The File overload exists only from API 26, so older devices get the absolute path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            recorder.setOutputFile(config.outputFile);
        } else {
            recorder.setOutputFile(config.outputFile.getAbsolutePath());
        }
        try {
            // A size at or above the limit throws into the catch below, which only logs, so the
            // recorder is then left without a size cap.
            if (config.maxFileSize < 3.9E09) {//3.9GB
                recorder.setMaxFileSize(config.maxFileSize);
            } else {
                throw new Exception("Max size cannot be larger than 3.9GB");
            }
        } catch (Exception e) {
            Log.w(TAG, "initRecorder: ", e);
        }
    }

    private void prepareRecorder() {
        // The preview surface must be set before prepare; surfaceCreated calls this once the
        // surface exists.
        recorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
            recorder.prepare();
            surfaceView.postDelayed(this::startRecording, 501L);
        } catch (Exception e) {
            Log.e(TAG, "prepareRecorder: ", e);
            e.printStackTrace();
            // On failure the caller sees this result code instead of RESULT_OK.
            setResult(12349);
            finish();
        }
    }

    private void startRecording() {
        // Repeated calls return at once; the first switches the UI from the preparing state to
        // showing the stop button.
        if (isRecording) {
            return;
        } else {
            onPrepare();
        }
        isRecording = true;
        recorder.start();
        durationView.setVisibility(View.VISIBLE);
        durationView.setText("00 : 00 : 00");
        // The timer thread is a daemon, and each tick posts to the UI thread, where the counters
        // change, so they are only touched there. The first tick comes after one second, and 3725
        // ticks read 01 : 02 : 05; it counts ticks rather than reading the recorder's time.
        timer = new Timer(TAG, true);
        timer.schedule(new TimerTask() {
            int minutes = 0;
            int seconds = 0;
            int hours = 0;

            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                durationView.post(() -> {
                    seconds++;
                    if (seconds == 60) {
                        seconds = 0;
                        minutes++;
                    }
                    if (minutes == 60) {
                        minutes = 0;
                        hours++;
                    }
                    durationView.setText("" +
                            (hours > 9 ? hours : "0" + hours) + " : " +
                            (minutes > 9 ? minutes : "0" + minutes) + " : " +
                            (seconds > 9 ? seconds : ("0" + seconds)));
                });
            }
        }, 1000, 1000);
    }

    /**
     * Ignored unless recording. The recorder is released here, so it cannot be reused, and the
     * activity then finishes with RESULT_OK.
     */
    private void stopRecording() {
        if (!isRecording) return;
        recorder.stop();
        recorder.release();
        isRecording = false;
        if (timer != null) timer.cancel();
        durationView.setVisibility(View.GONE);
        finishWithSuccess();
    }


    protected void showPreparingState() {
        AppHelper.runSafely(TAG, () -> {
            stopButton.hide();
            durationView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(AnimationIds.slide_in_left, AnimationIds.slide_out_right);
    }



    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AnimationIds.slide_in_right, AnimationIds.slide_out_left);
        setContentView(LayoutIds.activity_video_recording);
        bindViews();
        config = getIntent().getParcelableExtra("configuration");

        showPreparingState();

        recorder = new MediaRecorder();
        initRecorder();
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        stopButton.setOnClickListener(v -> stopRecording());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the on-screen counter stops here; the recorder keeps running until surfaceDestroyed
        // or stopRecording.
        if (timer != null) timer.cancel();
        durationView.setVisibility(View.GONE);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged: ");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated: ");
        prepareRecorder();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed: ");
        // Stops an active recording without finishing the activity, then releases the recorder in
        // every case.
        if (isRecording) {
            recorder.stop();
            isRecording = false;
        }
        recorder.release();
    }

    @Override
    protected void onPrepare() {
        AppHelper.runSafely(TAG, () -> {
            stopButton.show();
            durationView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        });
    }
}
