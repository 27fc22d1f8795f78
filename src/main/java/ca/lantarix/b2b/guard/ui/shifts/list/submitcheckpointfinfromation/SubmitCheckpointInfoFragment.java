/*
 * A screen where a guard records a visit to a checkpoint. It tracks GPS position, turns it into an
 * address, checks the guard's timing and distance against the checkpoint, gathers photos, one
 * audio clip, one video clip, a signature, remarks and incident types, and submits them through
 * GuardRepository. onViewCreated builds the binding and progress dialog and wires the views.
 * onResume starts location tracking: fixes go from the LocationManager listener through
 * locationSubject, throttled, to resolveAddress on an I/O thread, then through addressSubject to
 * the main thread, where updateCheckpointInfo sets checkpointInfo and timeStatus. submitReport
 * reads that shared state with the media fields and selected incident ids. The subject
 * subscriptions must exist before the listener is registered, because onLocationChanged drops
 * fixes while the subject has no observers.
 */
package ca.lantarix.b2b.guard.ui.shifts.list.submitcheckpointfinfromation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import ca.lantarix.b2b.guard.App;
import ca.lantarix.b2b.guard.R;
import ca.lantarix.b2b.guard.base.ui.BaseFragment;
import ca.lantarix.b2b.guard.remote.GuardRepository;
import ca.lantarix.b2b.guard.checkpoint.model.Checkpoint;
import ca.lantarix.b2b.guard.checkpoint.model.IncidentType;
import ca.lantarix.b2b.guard.location.LoggingLocationListener;
import ca.lantarix.b2b.guard.ui.permission.PermissionRequester;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.FileUtils;
import ca.lantarix.b2b.guard.helper.ImageLoader;
import ca.lantarix.b2b.guard.helper.ListUtils;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.helper.ViewUtils;
import ca.lantarix.b2b.guard.widgets.ProgressDialogHelper;
import ca.lantarix.b2b.guard.ui.common.videorecording.RecordingConfig;
import ca.lantarix.b2b.guard.ui.common.videorecording.VideoRecordingActivity;

import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one CheckpointInfo for the latest resolved fix and replaces it on every new address. Media
 * files live in fields until they are deleted or submitted, so the fields are the single source of
 * truth for what gets uploaded.
 */
public class SubmitCheckpointInfoFragment extends BaseFragment {
    private static final String TAG = SubmitCheckpointInfoFragment.class.getSimpleName();
    /**
     * 90 seconds without any resolved address triggers locationTimeoutRunnable. The timer is
     * re-armed each time the address observer subscribes.
     */
    private static final long LOCATION_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(90);

    private ProgressDialogHelper progressDialog;

    SubmitCheckpointInfoBinding binding;

    Disposable reportDisposable;

    private final GuardRepository reportSubmitter = new GuardRepository();
    /**
     * Holds incident ids toggled by the dynamic checkboxes. submitReport refuses to send while it
     * is empty. Being a Set, re-adding an already selected id has no effect.
     */
    private final Set<Long> selectedIncidentTypeIds = new HashSet<>();
    /**
     * Absolute paths of compressed images. Duplicates collapse. Order is not kept, even though the
     * UI shows the newest image first.
     */
    private final Set<String> attachmentPaths = new HashSet<>();
    /**
     * Holds the location and address subscriptions. clear() is used between tracking sessions so
     * the container stays reusable; dispose() is used when leaving. After dispose(), RxJava
     * disposes anything added later straight away.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private Timer recordingTimer;

    private Disposable imageDisposable;
    private long checkpointTimeMillis;
    private File audioFile;
    private MediaRecorder audioRecorder;
    private File videoFile;
    private Checkpoint checkpoint;
    private CheckpointInfo checkpointInfo;
    private MediaPlayer videoPlayer;
    private boolean isVideoPlaying = false;
    private MediaPlayer audioPlayer;
    private LoggingLocationListener locationListener;
    /**
     * Recreated on every loadCheckpointLocation call, so a fix delivered to an old subject reaches
     * no one.
     */
    private Subject<Location> locationSubject;
    /**
     * Set only in updateCheckpointInfo, and read by submitReport to block early submissions. It
     * stays 0 until the first address resolves.
     */
    private int timeStatus = 0;  // 0 = Just, 1 = Late, 2 = Early
    /**
     * Kept so a stale timeout dialog can be dismissed before showing a new one, when a fix
     * arrives, or in onStop.
     */
    private Dialog timeoutDialog;

    // Shown when no location arrives in time
    private final Runnable locationTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Dismissing the previous dialog first prevents stacked copies when the timeout fires
            // again after a retry.
            if (timeoutDialog != null && timeoutDialog.isShowing()) {
                timeoutDialog.dismiss();
            }
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.msg_unable_to_fetch_current_location);
                // Retry rebuilds the subscriptions and re-registers the GPS listener. The new
                // subscription re-arms the 90-second timeout.
                builder.setPositiveButton(R.string.label_retry, (dialog, which) -> {
                    startLocationTracking();
                    dialog.dismiss();
                });
                // Cancel hides the progress dialog and tears down all location subscriptions
                // before closing the activity. No address means no report can be submitted.
                builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                    onPrepare();
                    dialog.dismiss();
                    disposables.dispose();
                    activity.finish();
                });
                builder.setCancelable(false);
                timeoutDialog = builder.create();
                timeoutDialog.show();
            }
        }
    };


    @SuppressLint("MissingPermission")
    private void toggleAudioRecording() {
        // The toggle's new checked state decides the action. Checked means a recording is
        // requested, but only after microphone permission is granted. Unchecked stops the recorder
        // and refreshes the clip status.
        if (binding.recordAudioToggle.isChecked()) {
            permissionHandler.request(() -> {
                try {
                    startAudioRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, this::showPermissionDenied, this, PermissionRequester.MICROPHONE_PERMISSIONS);
        } else {
            updateRecordingUi();
        }
    }

    private void selectAudioMode() {
        // A tap that unchecks the already active mode lands in the else branch and re-checks it,
        // so the active mode cannot be switched off by tapping it.
        if (binding.audioModeToggle.isChecked()) {
            binding.imagesModeToggle.setChecked(false);
            binding.videoModeToggle.setChecked(false);
            binding.imagesPanel.setVisibility(View.GONE);
            binding.videoPanel.setVisibility(View.GONE);
            binding.audioPanel.setVisibility(View.VISIBLE);

            // Any audio that is playing is stopped and its toggle reset, so switching panels
            // always starts from a stopped state.
            stopAudioPlayer(true);
        } else {
            binding.audioModeToggle.setChecked(true);
        }
    }

    private void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(R.string.label_choose_avatar_options);
        builder.setPositiveButton(R.string.label_gallery, (dialog, which) -> {
            openGalleryPicker();
            dialog.dismiss();
        });
        builder.setNeutralButton(R.string.label_camera, (dialog, which) -> {
            dispatchCameraIntent();
            dialog.dismiss();
        });
        builder.create().show();
    }

    @SuppressLint("MissingPermission")
    private void recordVideoClip() {
        // The previous clip is discarded before recording. A cancelled or failed recording
        // therefore leaves no clip attached rather than the old one.
        stopVideoPlayback();

        binding.videoStatusText.setText(R.string.label_record_clip);
        binding.videoPreviewLayout.setVisibility(View.GONE);
        binding.deleteVideoButton.setVisibility(View.GONE);
        binding.playVideoToggle.setVisibility(View.GONE);
        ViewUtils.setElapsedTime(binding.videoDurationText, 0);

        FileUtils.deleteFile(videoFile);
        videoFile = null;

        permissionHandler.request(() -> {
            try {
                final RecordingConfig config = new RecordingConfig(0, 5,
                        Long.MAX_VALUE, FileUtils.createTempVideoFile());
                Intent intent = VideoRecordingActivity.createIntent(requireContext(), config);
                activityResultHandler.startForResult(intent, (resultCode, data) -> {
                    // A result is accepted only with RESULT_OK and a measured duration above zero.
                    // An empty or unreadable output file shows an error, and videoFile stays null.
                    if (Activity.RESULT_OK != resultCode) return;
                    long millis = FileUtils.getMediaDuration(requireContext(), config.outputFile);
                    if (millis > 0) {
                        videoFile = config.outputFile;
                        binding.videoStatusText.setText(R.string.label_clip_recorded);
                        binding.videoPreviewLayout.setVisibility(View.VISIBLE);
                        binding.deleteVideoButton.setVisibility(View.VISIBLE);
                        binding.playVideoToggle.setVisibility(View.VISIBLE);
                        ViewUtils.setElapsedTime(binding.videoDurationText, millis);
                    } else {
                        showMessage(R.string.msg_something_went_wrong);
                    }
                }, this);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }, this::showPermissionDenied, this, PermissionRequester.MEDIA_PERMISSIONS);
    }

    @SuppressLint({"MissingPermission", "IntentReset"})
    private void openGalleryPicker() {
        permissionHandler.request(() -> {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // EXTRA_LOCAL_ONLY asks the picker to offer only items already on the device. The
            // chosen image Uri goes to importImage for compression.
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent = Intent.createChooser(intent, getString(R.string.label_image_picker));
            activityResultHandler.startForResult(intent, (resultCode, data) -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    importImage(getActivity(), data.getData());
                }
            }, this);
        }, this::showPermissionDenied, this, PermissionRequester.CAMERA_PERMISSIONS);
    }

    private void loadCheckpointLocation() {
        // Handle progress dialog cancellation
        progressDialog.setOnCancelCallback(() -> AppHelper.runSafely(TAG, () -> {
            disposables.dispose();
            requireActivity().finish();
        }));

        // Clear any existing disposables
        disposables.clear();

        // Set up location subject for location updates
        locationSubject = PublishSubject.create();

        // Create geocoder for address resolution
        final Geocoder geocoder = new Geocoder(requireContext(), Locale.getDefault());
        // Bridges the I/O-thread geocoding results to the main thread. A new subject is made on
        // each call, so subscribers from a previous call do not receive these results.
        final Subject<CheckpointInfo> addressSubject = PublishSubject.create();

        // Set up checkpoint info observer
        addressSubject.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CheckpointInfo>() {
            @Override
            public void onComplete() {
                onPrepare();
            }

            @Override
            public void onError(Throwable t) {
                showToast(StringUtils.nullToEmpty(t.getMessage()));
                onPrepare();
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Subscribing shows the loading dialog and arms the timeout. Removing any pending
                // callback first keeps repeated calls from stacking several timeouts.
                disposables.add(d);
                showLoadingDialog("Setup Location Observer", R.string.label_fetching_address);
                // Start timeout timer when we start waiting for location
                binding.getRoot().removeCallbacks(locationTimeoutRunnable);
                binding.getRoot().postDelayed(locationTimeoutRunnable, LOCATION_TIMEOUT_MS);
            }

            @Override
            public void onNext(CheckpointInfo checkpointInfo) {
                // The first successful address cancels both the timeout dialog and the pending
                // timeout. Later fixes only refresh the distance and status text.
                if (timeoutDialog != null && timeoutDialog.isShowing()) {
                    timeoutDialog.dismiss();
                }
                // Cancel timeout when we successfully get location
                binding.getRoot().removeCallbacks(locationTimeoutRunnable);
                onPrepare();
                updateCheckpointInfo(checkpointInfo);
            }
        });

        // Set up location update handler
        locationSubject.throttleFirst(1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<Location>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Location location) {
                // resolveAddress pushes to addressSubject only on success. A failed lookup is
                // logged and skipped, so the stream stays open for the next fix.
                resolveAddress(location, geocoder, addressSubject);
            }

            @Override
            public void onComplete() {
                addressSubject.onComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                addressSubject.onError(throwable);
            }
        });
    }

    private void setupViews() {
        binding.checkpointInfoLayout.nameText.setText(checkpoint.cpName);
        binding.checkpointInfoLayout.addressText.setText(checkpoint.cpAddress);
        binding.checkpointInfoLayout.timeText.setText(checkpoint.rsTime);

        binding.backButton.setOnClickListener(v -> onBackClicked());
        binding.directionsButton.setOnClickListener(v -> openDirections());
        binding.imagesModeToggle.setOnClickListener(v -> selectImagesMode());
        binding.audioModeToggle.setOnClickListener(v -> selectAudioMode());
        binding.videoModeToggle.setOnClickListener(v -> selectVideoMode());
        binding.signatureEditButton.setOnClickListener(v -> toggleSignature());
        binding.clearSignatureButton.setOnClickListener(v -> clearSignature());
        binding.addImageButton.setOnClickListener(v -> showImageSourceDialog());
        binding.recordVideoButton.setOnClickListener(v -> recordVideoClip());
        binding.recordAudioToggle.setOnClickListener(v -> toggleAudioRecording());
        binding.deleteAudioButton.setOnClickListener(v -> deleteAudioRecording());
        binding.deleteVideoButton.setOnClickListener(v -> deleteVideoClip());
        binding.playAudioToggle.setOnClickListener(v -> toggleAudioPlayback());
        binding.playVideoToggle.setOnClickListener(v -> toggleVideoPlayback());
        binding.submitButton.setOnClickListener(v -> submitReport());

        binding.signatureView.setBackgroundColor(Color.TRANSPARENT);
        binding.signatureView.setPenColor(ContextCompat.getColor(requireContext(), R.color.signaturePenColor));

        binding.attachmentsContainer.removeAllViews();
        binding.incidentTypesContainer.removeAllViews();

        binding.imagesModeToggle.setChecked(true);
        binding.videoModeToggle.setChecked(false);
        binding.signatureToggle.setChecked(false);

        binding.signatureView.setEnableSignature(false);

        binding.recordAudioToggle.setChecked(false);
        binding.deleteAudioButton.setVisibility(View.GONE);
        binding.audioStatusText.setText(R.string.label_record_clip);

        // Calling the handler directly applies the images-panel layout and stops any video, since
        // setChecked alone does not fire the click listener.
        selectImagesMode();
        binding.videoProgress.hide();

        List<IncidentType> incidentTypes = getArgs().getParcelableArrayList("incident_types_list_obj");
        // Posted to the container's message queue, so the checkboxes are built after the current
        // setup pass finishes. A missing list becomes an empty one, leaving no checkboxes.
        binding.incidentTypesContainer.post(() -> populateIncidentTypes(ListUtils.emptyIfNull(incidentTypes)));
    }

    private void startAudioRecording() {
        // The old clip is deleted before recording starts, so a new recording always replaces
        // rather than adds to the previous one.
        FileUtils.deleteFile(audioFile);
        stopAudioPlaybackUi();
        try {
            // A recorder is built only when none exists. stopAudioRecorder releases and nulls it,
            // so each recording after a stop gets a freshly configured instance.
            if (audioRecorder == null) {
                audioRecorder = new MediaRecorder();
                // If a source is rejected, the next one is tried: MIC, then CAMCORDER, then
                // VOICE_CALL. An exception from the last one falls through to the outer catch.
                try {
                    audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                } catch (Exception e) {
                    try {
                        audioRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                    } catch (Exception ex) {
                        audioRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
                    }
                }
                // 44.1 kHz sampling and a 96 kbps encoder, written as AAC in an MPEG-4 container.
                // MediaRecorder needs the format set before the encoder and the output file before
                // prepare.
                audioRecorder.setAudioSamplingRate(44100);
                audioRecorder.setAudioEncodingBitRate(96000);

                audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }

            audioFile = FileUtils.createTempAudioFile();
            audioRecorder.setOutputFile(audioFile.getAbsolutePath());
            audioRecorder.prepare();
            audioRecorder.start();

            startRecordingTimer();
        } catch (Exception e) {
            // Any failure removes the partial file and unchecks the toggle. updateRecordingUi then
            // shows "record clip" again, because the file no longer exists.
            e.printStackTrace();
            FileUtils.deleteFile(audioFile);
            binding.recordAudioToggle.setChecked(false);
            updateRecordingUi();
            showMessage(R.string.msg_something_went_wrong);
        }
    }

    private void startRecordingTimer() {
        // Cancelling an earlier timer avoids two tasks updating the same text view.
        if (recordingTimer != null) {
            recordingTimer.cancel();
        }
        binding.timerText.setVisibility(View.VISIBLE);
        binding.timerText.setText("");
        binding.recordAudioToggle.setAlpha(1.0F);

        // A daemon timer, so it does not keep the process alive. Its task runs on the timer thread
        // and posts every UI change to the main thread.
        recordingTimer = new Timer(TAG, true);
        binding.audioStatusText.setText(R.string.label_recording_clip);
        binding.deleteAudioButton.setVisibility(View.GONE);
        binding.playAudioToggle.setVisibility(View.GONE);

        // The first tick comes after 1 second and then once a second. The counters live in this
        // task, so each recording starts at zero. For example, after 61 ticks seconds has wrapped
        // once, giving "00 : 01 : 01".
        recordingTimer.schedule(new TimerTask() {
            int seconds = 0, minutes = 0, hours = 0;
            boolean isVisible = false;

            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                binding.timerText.post(() -> {
                    // The record button's alpha alternates between 1.0 and 0.5 each second, which
                    // makes it blink while recording.
                    binding.recordAudioToggle.setAlpha(isVisible ? 1.0F : 0.5F);
                    isVisible = !isVisible;

                    seconds++;

                    if (seconds == 60) {
                        seconds = 0;
                        minutes++;
                    }

                    if (minutes == 60) {
                        minutes = 0;
                        hours++;
                    }

                    // Each field is zero-padded to two digits. Hours are not capped, so above 99
                    // they print with three digits.
                    binding.timerText.setText("" + (hours > 9 ? hours : "0" + hours) + " : " + (minutes > 9 ? minutes : "0" + minutes) + " : " + (seconds > 9 ? seconds : "0" + seconds));
                });
            }
        }, 1000, 1000);
    }

    private void stopVideoPlayback() {
        // Cleared first so a clip still preparing in toggleVideoPlayback's onPrepared callback
        // will not start.
        isVideoPlaying = false;
        binding.playVideoToggle.setChecked(false);
        // Each step is wrapped separately, so a VideoView that throws at one step still gets the
        // remaining steps.
        AppHelper.runSafely(TAG, () -> binding.videoView.pause());
        AppHelper.runSafely(TAG, () -> binding.videoView.seekTo(0));
        AppHelper.runSafely(TAG, () -> {
            if (videoPlayer != null) {
                videoPlayer.stop();
                videoPlayer.reset();
                videoPlayer = null;
            }
        });
        AppHelper.runSafely(TAG, binding.videoView::stopPlayback);
        AppHelper.runSafely(TAG, binding.videoView::suspend);
        binding.videoPreviewLayout.setVisibility(View.GONE);
        AppHelper.runSafely(TAG, () -> binding.videoView.setOnPreparedListener(null));
        // The listeners are replaced with no-ops. The error listener returns true, which tells
        // VideoView the error is handled, so no error dialog appears after the empty path below is
        // set.
        AppHelper.runSafely(TAG, () -> binding.videoView.setOnCompletionListener(mp -> {

        }));
        AppHelper.runSafely(TAG, () -> binding.videoView.setOnErrorListener((mp, arg1, arg2) -> true));
        AppHelper.runSafely(TAG, () -> binding.videoView.setVideoPath(""));
    }

    private void updateRecordingUi() {
        // Stopping the recorder finalises the file; only after that does fileExists decide which
        // controls show. The method also serves as "stop recording" for the toggle and for onStop.
        stopAudioRecorder();
        if (recordingTimer != null) {
            recordingTimer.cancel();
        }
        binding.timerText.setText("");
        binding.recordAudioToggle.setAlpha(1.0F);
        if (FileUtils.fileExists(audioFile)) {
            binding.audioStatusText.setText(R.string.label_clip_recorded);
            binding.deleteAudioButton.setVisibility(View.VISIBLE);
            binding.playAudioToggle.setVisibility(View.VISIBLE);
        } else {
            binding.audioStatusText.setText(R.string.label_record_clip);
            binding.deleteAudioButton.setVisibility(View.GONE);
            binding.playAudioToggle.setVisibility(View.GONE);
        }
    }

    private void updateCheckpointInfo(CheckpointInfo checkpointInfo) {
        this.checkpointInfo = checkpointInfo;

        StringBuilder statusBuilder = new StringBuilder();
        // The date-only format supplies today's date, because rsTime carries only a time of day.
        // The two are joined and parsed as a full timestamp for today.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        final SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.getDefault());

        try {

            final String today = sdf.format(System.currentTimeMillis());
            final String checkpointTime = StringUtils.nullToEmpty(checkpoint.rsTime);
            // A blank rsTime leaves only the date, which the date-time pattern cannot parse. The
            // catch below then leaves timeStatus and the status text unchanged, but the address
            // still updates.
            final String dateTime = today.concat(" ").concat(checkpointTime).trim();
            final Date parse = format.parse(dateTime);
            checkpointTimeMillis = parse.getTime();
            final long currentTimeMillis = System.currentTimeMillis();
            // The absolute gap feeds the hours and minutes text. Direction is decided separately
            // below.
            final long different = Math.abs(checkpointTimeMillis - currentTimeMillis);

            final Pair<Long, Long> duration = buildDuration(different);

            // -5 minutes for early time, +5 for late time

            if (checkpointTimeMillis + TimeUnit.MINUTES.toMillis(5) < currentTimeMillis) {
                timeStatus = 1;  // Late
            } else if (checkpointTimeMillis - TimeUnit.MINUTES.toMillis(5) > currentTimeMillis) {
                timeStatus = 2;  // Early
            } else {
                timeStatus = 0;  // Just
            }

            statusBuilder.append(getString(R.string.label_you_are));
            statusBuilder.append(" ");

            // Zero parts are skipped. A 3-minute gap prints only minutes, and a gap under one
            // minute prints neither.
            if (duration.first > 0) {
                statusBuilder.append(getString(R.string.concat_hours, duration.first));
                statusBuilder.append(" ");
            }

            if (duration.second > 0) {
                statusBuilder.append(getString(R.string.concat_minutes, duration.second));
                statusBuilder.append(" ");
            }

            // This label uses a strict comparison with no grace window. At 09:33 for a 09:30
            // checkpoint the text says late even though timeStatus is 0.
            if (checkpointTimeMillis > currentTimeMillis) {
                statusBuilder.append(getString(R.string.label_early));
            } else {
                statusBuilder.append(getString(R.string.label_late));
            }
            statusBuilder.append(" & ");
            statusBuilder.append(getString(R.string.label_approx));
            statusBuilder.append(" ");
            statusBuilder.append(checkpointInfo.getDistanceText());
            statusBuilder.append(" ");
            statusBuilder.append(getString(R.string.label_away_from_checkpoint));

            final String statusString = statusBuilder.toString();
            // The string is run through HTML parsing, so any markup in the string resources is
            // rendered, not shown literally.
            binding.statusText.setText(androidx.core.text.HtmlCompat.fromHtml(statusString, 63));

        } catch (Exception e) {
            Log.e(TAG, "updateCheckpointInfo: ", e);
        }

        // Set outside the try, so the address shows even when the time could not be parsed.
        binding.addressText.setText(this.checkpointInfo.address);
    }

    @SuppressLint("MissingPermission")
    private void dispatchCameraIntent() {
        permissionHandler.request(() -> {
            try {
                // The camera app writes the full-size photo into this temp file through the
                // content Uri passed as EXTRA_OUTPUT. The result intent is ignored and the file
                // itself is imported.
                final File tempFile = FileUtils.createTempImageFile();
                Intent img = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                img.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(requireContext(), tempFile));
                activityResultHandler.startForResult(img, (resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK) {
                        importImage(getActivity(), Uri.fromFile(tempFile));
                    }
                }, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, this::showPermissionDenied, this, PermissionRequester.CAMERA_PERMISSIONS);
    }

    private void stopAudioPlaybackUi() {
        stopAudioPlayer(true);
    }

    /**
     * reset only controls whether the play toggle is unchecked. toggleAudioPlayback passes false
     * so the state the user just tapped survives and decides whether to play. stop, reset and
     * release run in that order; the finally block releases the player even if stop throws, for
     * example on a player that never started.
     */
    private void stopAudioPlayer(boolean reset) {
        if (reset) {
            binding.playAudioToggle.setChecked(false);
        }
        try {
            if (audioPlayer != null) {
                try {
                    audioPlayer.stop();
                } finally {
                    audioPlayer.reset();
                    audioPlayer.release();
                    audioPlayer = null;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * stop() finalises the MPEG-4 file. reset and release in the finally block free the recorder
     * even when stop throws, which MediaRecorder does if it was stopped too soon after starting.
     * Errors are swallowed because the cleanup has already been done.
     */
    private void stopAudioRecorder() {
        try {
            if (audioRecorder != null) {
                try {
                    audioRecorder.stop();
                } finally {
                    audioRecorder.reset();
                    audioRecorder.release();
                    audioRecorder = null;
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void stopLocationUpdates() {
        AppHelper.runSafely(TAG, () -> {
            final LocationManager locationManager = ContextCompat.getSystemService(requireContext(), LocationManager.class);
            Log.d(TAG, "disableLocationUpdates: ");
            if (locationListener != null) {
                // Removing the listener stops GPS updates. Clearing the disposables detaches both
                // subjects, so any fix still in flight is logged and dropped.
                locationManager.removeUpdates(locationListener);
                locationListener = null;
            }
            onPrepare();
            disposables.clear();
        });

    }

    private void showPermissionDenied() {
        showMessage(R.string.msg_permission_denied);
    }


    @SuppressLint("MissingPermission")
    final void startLocationTracking() {
        // Posted to the root view so the permission request runs after the current lifecycle
        // callback returns. Denial closes the activity, since the screen cannot work without a
        // location.
        binding.getRoot().post(() -> permissionHandler.request(() -> {
            AppHelper.runSafely(TAG, () -> {
                // Subscriptions are set up before the listener is registered, because
                // onLocationChanged forwards fixes only while locationSubject has observers.
                loadCheckpointLocation();

                LocationManager locationManager = ContextCompat.getSystemService(requireContext(), LocationManager.class);
                // Any earlier listener is removed first, so repeated calls, for example on retry,
                // never leave two listeners feeding the subject.
                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                    locationListener = null;
                }

                locationListener = new LoggingLocationListener(TAG, this::onLocationChanged);
                final float minDistance = 0.5F; // 0.5 Meters
                final long minMillis = 2000; // 2000 Millis
                // GPS only, at most one update per 2 seconds and only after moving at least 0.5 m.
                // The settings request then prompts the user to enable location if it is off.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minMillis, minDistance, locationListener);
                AppHelper.requestLocationSettings(requireActivity(), 101);
            });
        }, () -> {
            showPermissionDenied();
            requireActivity().finish();
        }, this, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    private void importImage(Activity activity, Uri uri) {
        if (activity == null || uri == null) return;
        // A newer import cancels an older one still compressing. Only the most recent pick adds an
        // attachment.
        if (imageDisposable != null) imageDisposable.dispose();
        Single.<File>create(emitter -> {
            final File file = AppHelper.compressImageWithQuality(activity, uri, 1024, 80);
            // Checked so a disposed import does not deliver a file to a screen that has moved on.
            if (!emitter.isDisposed()) {
                emitter.onSuccess(file);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<File>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (imageDisposable != null) imageDisposable.dispose();
                imageDisposable = d;
                showLoadingDialog("Handle Imported Image", R.string.msg_please_wait);
            }

            @Override
            public void onSuccess(File file) {
                addImageAttachment(file);
                onPrepare();
            }

            @Override
            public void onError(Throwable e) {
                showToast(StringUtils.nullToEmpty(e.getMessage()));
                onPrepare();
            }
        });
    }

    private void resolveAddress(Location location, Geocoder geocoder, Subject<CheckpointInfo> addressSubject) {
        try {
            // This is a blocking network or database lookup, so it must stay off the main thread.
            // An empty result makes get(0) throw; that is caught, and this fix is dropped.
            final List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            final Address address = addressList.get(0);
            final String addressText = address.getAddressLine(0);
            if (addressText != null) {
                final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                final float[] distance = new float[1];
                // The straight-line distance in metres from the fix to the checkpoint's stored
                // coordinates is written into distance[0].
                Location.distanceBetween(latLng.latitude, latLng.longitude, checkpoint.cpLat, checkpoint.cpLng, distance);
                addressSubject.onNext(new CheckpointInfo(latLng, distance[0], addressText));
            } else {
                throw new Exception("Unable to fetch address");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits a span into whole hours and leftover whole minutes, discarding seconds. Example:
     * 5,430,000 ms gives 1 hour, leaving 1,830,000 ms, which is 30 minutes.
     */
    private Pair<Long, Long> buildDuration(long ms) {
        long hours = TimeUnit.MILLISECONDS.toHours(ms);
        ms -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ms);
        return new Pair<>(hours, minutes);
    }

    @SuppressLint("RestrictedApi")
    private void populateIncidentTypes(List<IncidentType> incidentTypes) {
        // Clearing the ids together with the views keeps the selection matching the visible
        // checkboxes when the list is rebuilt.
        binding.incidentTypesContainer.removeAllViews();
        selectedIncidentTypeIds.clear();
        for (IncidentType incidentType : incidentTypes) {
            final AppCompatCheckBox checkBox = new AppCompatCheckBox(requireContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are raw pixels, so their visual size varies with screen
            // density.
            layoutParams.setMargins(8, 6, 8, 6);
            checkBox.setLayoutParams(layoutParams);
            ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.cyan700));
            checkBox.setSupportButtonTintList(colorStateList);
            checkBox.setTextColor(ContextCompat.getColor(requireContext(), R.color.incidentTypesTextColor));
            checkBox.setText(incidentType.incidentName);
            // Reads the checkbox state after the click has toggled it: a checked box adds its id
            // and an unchecked box removes it.
            checkBox.setOnClickListener(v -> {
                if (checkBox.isChecked()) {
                    selectedIncidentTypeIds.add(incidentType.incidentId);
                } else {
                    selectedIncidentTypeIds.remove(incidentType.incidentId);
                }
            });
            binding.incidentTypesContainer.addView(checkBox);
        }
    }

    /**
     * The bundle keys must match the ones read in onViewCreated and setupViews, or the screen
     * starts with a null checkpoint or no incident types.
     */
    public static SubmitCheckpointInfoFragment newInstance(Checkpoint checkpoint,
                                                           ArrayList<IncidentType> incidentTypes) {
        SubmitCheckpointInfoFragment fragment = new SubmitCheckpointInfoFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("checkpoint_obj", checkpoint);
        bundle.putParcelableArrayList("incident_types_list_obj", incidentTypes);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onBackClicked() {
        // Navigation is left to the host activity. If the activity does not implement
        // SubmitCheckpointInfoHost, the button does nothing.
        if (getActivity() instanceof SubmitCheckpointInfoHost) {
            ((SubmitCheckpointInfoHost) getActivity()).navigateBack();
        }
    }

    private void clearSignature() {
        binding.signatureView.clearCanvas();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void toggleSignature() {
        // The edit button sits outside the toggle, so it flips the toggle itself and then applies
        // the new state.
        binding.signatureToggle.setChecked(!binding.signatureToggle.isChecked());
        if (binding.signatureToggle.isChecked()) {
            binding.signatureView.setEnableSignature(true);
            // While a stroke is drawn the scroll view is told not to intercept, so vertical
            // strokes are not turned into scrolling. Returning false lets the signature view still
            // handle the event itself.
            binding.signatureView.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        binding.scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        binding.scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }
                return false;
            });
        } else {
            binding.signatureView.setEnableSignature(false);
            binding.scrollView.requestDisallowInterceptTouchEvent(false);
            binding.signatureView.setOnTouchListener(null);
        }
    }

    private void addImageAttachment(File file) {
        // The path set is what gets uploaded; the inflated view only mirrors it. Adding at index 0
        // puts the newest image first.
        attachmentPaths.add(file.getAbsolutePath());
        final View view = LayoutInflater.from(requireContext()).inflate(R.layout.checkpoint_image_attachment_layout, binding.attachmentsContainer, false);
        final ImageView imageView = view.findViewById(R.id.ivAttachment);
        ImageLoader.loadFileImage(imageView, file, R.drawable.image_placeholder);
        binding.attachmentsContainer.addView(view, 0);
        final ImageButton btnRemove = view.findViewById(R.id.ibtRemove);
        btnRemove.setOnClickListener(v -> {
            // Removing an image drops it from the upload set, removes its view and deletes the
            // compressed file.
            attachmentPaths.remove(file.getAbsolutePath());
            binding.attachmentsContainer.removeView(view);
            file.delete();
        });
    }

    private void onLocationChanged(Location location) {
        if (location == null) {
            Log.e(TAG, "onLocationChanged: Location is null!");
        } else if (locationSubject != null) {
            // PublishSubject drops items that have no subscriber. The check only makes that
            // visible in the log, for example after stopLocationUpdates has cleared the
            // subscriptions.
            if (locationSubject.hasObservers()) {
                locationSubject.onNext(location);
            } else {
                Log.d(TAG, "onLocationChanged: addressSubject doesn't have observers !");
            }
        } else {
            Log.d(TAG, "onLocationChanged: addressSubject is null !");
        }
    }

    private void openDirections() {
        // Directions start from the position stored in preferences, not from the fix resolved on
        // this screen.
        final LatLng currentLatLng = getPrefs().getCurrentLatLng();
        final LatLng latLng = new LatLng(checkpoint.cpLat, checkpoint.cpLng);
        AppHelper.openDirections(requireContext(), currentLatLng, latLng);
    }

    private void toggleAudioPlayback() {
        // Playing audio always stops any video first. If no recorded file exists, the tap has no
        // further effect.
        stopVideoPlayback();
        if (FileUtils.isMissing(audioFile)) return;
        stopAudioPlayer(false);

        // The toggle has already flipped. Checked starts a fresh player from the file; unchecked
        // leaves the player stopped by the call above.
        if (binding.playAudioToggle.isChecked()) {
            audioPlayer = new MediaPlayer();
            try {
                audioPlayer.setDataSource(audioFile.getAbsolutePath());
                audioPlayer.setOnCompletionListener(mp -> {
                    try {
                        binding.timerText.setVisibility(View.INVISIBLE);
                        binding.playAudioToggle.setChecked(false);
                    } catch (Exception ignore) {
                    }
                });
                audioPlayer.prepare();
                audioPlayer.start();
                binding.timerText.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            binding.timerText.setVisibility(View.INVISIBLE);
        }
    }

    private void toggleVideoPlayback() {
        // Any audio is stopped first, so audio and video never play together.
        stopAudioPlaybackUi();

        if (!binding.playVideoToggle.isChecked()) {
            stopVideoPlayback();
            return;
        }

        if (FileUtils.isMissing(videoFile)) return;
        // The flag is set before preparation. If stopVideoPlayback runs while the clip is still
        // preparing, the onPrepared callback sees false and does not start it.
        isVideoPlaying = true;

        binding.videoPreviewLayout.setVisibility(View.VISIBLE);
        binding.videoProgress.show();
        binding.videoView.setVideoPath(videoFile.getAbsolutePath());

        binding.videoView.setOnPreparedListener(mp -> {
            binding.videoProgress.hide();
            videoPlayer = mp;
            if (isVideoPlaying) mp.start();
        });
        binding.videoView.setOnCompletionListener(mp -> stopVideoPlayback());
        binding.videoView.start();
    }

    private void deleteAudioRecording() {
        // The timer is cancelled, any playback is stopped and the file is deleted, returning the
        // audio panel to its "record clip" state.
        if (recordingTimer != null) {
            recordingTimer.cancel();
        }
        stopAudioPlaybackUi();
        binding.deleteAudioButton.setVisibility(View.GONE);
        binding.playAudioToggle.setVisibility(View.GONE);
        binding.audioStatusText.setText(R.string.label_record_clip);
        binding.timerText.setText("");
        FileUtils.deleteFile(audioFile);
        audioFile = null;
    }

    private void deleteVideoClip() {
        stopVideoPlayback();
        binding.videoStatusText.setText(R.string.label_record_clip);
        binding.videoPreviewLayout.setVisibility(View.GONE);
        binding.playVideoToggle.setVisibility(View.GONE);
        binding.deleteVideoButton.setVisibility(View.GONE);
        ViewUtils.setElapsedTime(binding.videoDurationText, 0);
        FileUtils.deleteFile(videoFile);
        videoFile = null;
    }

    @SuppressLint("MissingPermission")
    private void submitReport() {
        ViewUtils.hideKeyboardForcefully(binding.submitButton);
        // Any recording in progress is stopped first so the audio file is finalised before it is
        // attached.
        updateRecordingUi();

        binding.playAudioToggle.setChecked(false);

        // The checks run in order: too early, no resolved location, more than 10 m away, no
        // incident type. Example: a 09:30 checkpoint reached at 09:20 names 09:25 as the earliest
        // allowed time.
        if (timeStatus == 2) {
            final String timeString = StringUtils.nullToEmpty(new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(checkpointTimeMillis - TimeUnit.MINUTES.toMillis(5)));
            showToast(getString(R.string.concat_msg_cannot_submit_report_before, timeString));
            binding.statusText.requestFocus();
            binding.scrollView.post(() -> binding.scrollView.fullScroll(View.FOCUS_UP));
            return;
        }
        if (checkpointInfo == null) {
            showMessage(R.string.msg_location_no_available);
            return;
        }
        // The limit is strict: 10.0 m is accepted and 10.5 m is refused. The message reuses
        // getDistanceText.
        if (checkpointInfo.distanceMeters > 10) {
            showToast(getString(R.string.concat_msg_cannot_submit_report_checkpoint_too_far, checkpointInfo.getDistanceText()));
            return;
        }

        if (selectedIncidentTypeIds.isEmpty()) {
            showMessage(R.string.msg_please_select_incident_type);
            return;
        }
        permissionHandler.request(() -> {
            if (!isOffline()) {
                // Tracking is stopped before upload, so the location, address and distance sent
                // cannot change while the request runs.
                if (reportDisposable != null) reportDisposable.dispose();
                stopLocationUpdates();

                // The dialog is made non-cancellable so the loading dialog cannot be dismissed
                // mid-upload.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);

                final String userId = getUserId();
                // Both media fields may be null when no clip was recorded. The result is handled
                // on the main thread by SubmitReportObserver.
                reportSubmitter.submitIncident(userId, checkpoint,
                        checkpointInfo.address, checkpointInfo.latLng,
                        ViewUtils.getTrimmedText(binding.remarkInput),
                        audioFile, videoFile, attachmentPaths,
                        binding.signatureView.getSignatureBitmap(),
                        selectedIncidentTypeIds).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SubmitReportObserver(this));
            } else {
                showInternetError();
            }
        }, this::showPermissionDenied, this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void selectImagesMode() {
        // The same pattern as the other mode handlers: the checked toggle becomes the single
        // visible panel, and a tap on the active mode re-checks it.
        if (binding.imagesModeToggle.isChecked()) {
            binding.audioModeToggle.setChecked(false);
            binding.videoModeToggle.setChecked(false);
            binding.imagesPanel.setVisibility(View.VISIBLE);
            binding.videoPanel.setVisibility(View.GONE);
            binding.audioPanel.setVisibility(View.GONE);
            stopVideoPlayback();
        } else {
            binding.imagesModeToggle.setChecked(true);
        }
    }

    private void selectVideoMode() {
        if (binding.videoModeToggle.isChecked()) {
            binding.audioModeToggle.setChecked(false);
            binding.imagesModeToggle.setChecked(false);
            binding.imagesPanel.setVisibility(View.GONE);
            binding.videoPanel.setVisibility(View.VISIBLE);
            binding.audioPanel.setVisibility(View.GONE);

            // Both players are stopped, so leaving the audio or images panel never leaves media
            // playing in the background.
            stopAudioPlayer(true);
            stopVideoPlayback();
        } else {
            binding.videoModeToggle.setChecked(true);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_submit_checkpoint_info;
    }

    @Override
    protected void onPrepare() {
        AppHelper.runSafely(TAG, () -> {
            binding.getRoot().post(progressDialog::dismiss);
        });
    }

    /**
     * The tag goes only into the debug log, to trace which step opened the dialog. The message is
     * resolved through the application context.
     */
    protected void showLoadingDialog(String tag, int message) {
        Log.d(TAG, "showLoading: " + tag);
        AppHelper.runSafely(TAG, () -> {
            binding.getRoot().post(() -> {
                progressDialog.setMessage(App.getInstance().getString(message));
                progressDialog.show();
            });
        });
    }

    @Override
    public void onDestroy() {
        // Disposed before super.onDestroy. Any later add to this container is disposed immediately
        // rather than kept.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates stop whenever the screen is not in the foreground. onResume restarts
        // them.
        stopVideoPlayback();
        stopLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stopping before starting discards any listener and subscriptions left from an earlier
        // session before a fresh tracking cycle begins.
        stopVideoPlayback();
        stopLocationUpdates();
        startLocationTracking();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clean up timeout callback and dialog
        binding.getRoot().removeCallbacks(locationTimeoutRunnable);
        if (timeoutDialog != null && timeoutDialog.isShowing()) {
            timeoutDialog.dismiss();
        }

        onPrepare();
        stopAudioPlaybackUi();
        // This stops and finalises any recording in progress, so a clip survives leaving the
        // screen.
        updateRecordingUi();
        binding.playAudioToggle.setChecked(false);
        // Pending submission and image-compression work is cancelled. Their results would
        // otherwise reach a stopped screen.
        if (reportDisposable != null) reportDisposable.dispose();
        if (imageDisposable != null) imageDisposable.dispose();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The binding and progress dialog must exist before setupViews and before onResume starts
        // tracking, since both use them.
        binding = new SubmitCheckpointInfoBinding(view);

        progressDialog = new ProgressDialogHelper(requireContext());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.msg_please_wait));
        final Checkpoint checkpoint = getArgs().getParcelable("checkpoint_obj");
        this.checkpoint = checkpoint;
        setupViews();
    }

    /**
     * An immutable snapshot of one resolved fix: its coordinates, distance to the checkpoint in
     * metres, and first address line.
     */
    private static class CheckpointInfo {
        private final LatLng latLng;
        private final float distanceMeters;
        private final String address;

        private CheckpointInfo(LatLng latLng, float distanceMeters, String address) {
            this.latLng = latLng;
            this.distanceMeters = distanceMeters;
            this.address = address;
        }

        String getDistanceText() {
            // Values above 100 m switch to kilometres. For example, 250 m prints "0.25 km", 42.5 m
            // prints "42.50 m", and exactly 100 m stays "100.00 m".
            return distanceMeters > 100 ?
                    String.format(Locale.getDefault(), "%.2f km",
                            distanceMeters / 1000.0F) :
                    String.format(Locale.getDefault(), "%.2f m",
                            distanceMeters);
        }
    }
}
