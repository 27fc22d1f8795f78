/*
 * Finds every view of the checkpoint submission layout once, in the constructor, and keeps them in
 * final fields that code in the same package reads directly. The nested CheckpointInfoLayout does
 * the same for the checkpoint summary block inside that layout. The root passed in must already be
 * inflated from that layout. An id it lacks leaves its field null, because findViewById returns
 * null for an id it does not find.
 */
package ca.lantarix.b2b.guard.ui.shifts.list.submitcheckpointfinfromation;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.widget.ContentLoadingProgressBar;

import ca.lantarix.b2b.guard.R;

import com.kyanogen.signatureview.SignatureView;

/**
 * The views of fragment_submit_checkpoint_info.
 */
final class SubmitCheckpointInfoBinding {
    /**
     * Private, and reached only through getRoot.
     */
    private final View root;
    /**
     * Typed as CompoundButton, so the layout may use any checkable button (a toggle, a switch or a
     * check box) without code changes.
     */
    final CompoundButton imagesModeToggle;
    final CompoundButton videoModeToggle;
    final CompoundButton audioModeToggle;
    final CompoundButton signatureToggle;
    final CompoundButton recordAudioToggle;
    final CompoundButton playAudioToggle;
    final CompoundButton playVideoToggle;
    /**
     * Typed as plain View: callers only attach click handling, so any view type in the layout
     * works.
     */
    final View backButton;
    final View directionsButton;
    final View signatureEditButton;
    final View clearSignatureButton;
    final View addImageButton;
    final View recordVideoButton;
    final View deleteAudioButton;
    final View deleteVideoButton;
    final View submitButton;
    final View imagesPanel;
    final View videoPanel;
    final View audioPanel;
    final View videoPreviewLayout;
    /**
     * Typed as LinearLayout, so callers can add and remove children without a cast.
     */
    final LinearLayout attachmentsContainer;
    final LinearLayout incidentTypesContainer;
    final TextView audioStatusText;
    final TextView timerText;
    final TextView videoStatusText;
    final TextView videoDurationText;
    final TextView statusText;
    final TextView addressText;
    /**
     * The only editable field among the text views.
     */
    final EditText remarkInput;
    final VideoView videoView;
    final ContentLoadingProgressBar videoProgress;
    final ScrollView scrollView;
    final SignatureView signatureView;
    /**
     * Holds the nested lookup of the checkpoint summary views.
     */
    final CheckpointInfoLayout checkpointInfoLayout;

    /**
     * All lookups happen here, once, so later reads are plain field accesses.
     */
    SubmitCheckpointInfoBinding(View root) {
        this.root = root;
        imagesModeToggle = root.findViewById(R.id.tbImages);
        videoModeToggle = root.findViewById(R.id.tbVideo);
        audioModeToggle = root.findViewById(R.id.tbAudio);
        signatureToggle = root.findViewById(R.id.tbSignature);
        recordAudioToggle = root.findViewById(R.id.tbRecord);
        playAudioToggle = root.findViewById(R.id.tbPlayRecording);
        playVideoToggle = root.findViewById(R.id.tbPlayVideoRecording);
        backButton = root.findViewById(R.id.ibtBack);
        directionsButton = root.findViewById(R.id.ibtDirections);
        signatureEditButton = root.findViewById(R.id.flSignatureBtn);
        clearSignatureButton = root.findViewById(R.id.ibtClearSignature);
        addImageButton = root.findViewById(R.id.ibtUpload);
        recordVideoButton = root.findViewById(R.id.btRecordVideo);
        deleteAudioButton = root.findViewById(R.id.ibtRemoveRecording);
        deleteVideoButton = root.findViewById(R.id.ibtRemoveVideoRecording);
        submitButton = root.findViewById(R.id.btSubmit);
        imagesPanel = root.findViewById(R.id.flImagesArea);
        videoPanel = root.findViewById(R.id.llVideoArea);
        audioPanel = root.findViewById(R.id.flAudioArea);
        videoPreviewLayout = root.findViewById(R.id.videoPlayerArea);
        attachmentsContainer = root.findViewById(R.id.llImages);
        incidentTypesContainer = root.findViewById(R.id.llIncidentTypes);
        audioStatusText = root.findViewById(R.id.tvRecordingLabel);
        timerText = root.findViewById(R.id.tvRecordingTime);
        videoStatusText = root.findViewById(R.id.tvRecordingVideoLabel);
        videoDurationText = root.findViewById(R.id.tvRecordingVideoTime);
        statusText = root.findViewById(R.id.tvStatus);
        // Declared as TextView, which also accepts an EditText in the layout.
        addressText = root.findViewById(R.id.etLocation);
        remarkInput = root.findViewById(R.id.etNotes);
        videoView = root.findViewById(R.id.vwVideoPlayer);
        videoProgress = root.findViewById(R.id.videoBufferingProgressBar);
        scrollView = root.findViewById(R.id.rootScrollView);
        signatureView = root.findViewById(R.id.signatureView);
        // The included block is found first. If it is missing, the nested constructor calls
        // findViewById on null and throws.
        checkpointInfoLayout = new CheckpointInfoLayout(root.findViewById(R.id.checkpointInfo));
    }

    View getRoot() {
        return root;
    }

    /**
     * Groups the three views of the summary block so they can be handled as one unit.
     */
    static final class CheckpointInfoLayout {
        final TextView nameText;
        final TextView addressText;
        final TextView timeText;

        /**
         * Ids are searched only inside the included block, so an id used elsewhere in the layout
         * cannot be picked up by mistake.
         */
        CheckpointInfoLayout(View root) {
            nameText = root.findViewById(R.id.tvCheckpointName);
            addressText = root.findViewById(R.id.tvCheckpointAddress);
            timeText = root.findViewById(R.id.tvShiftTime);
        }
    }
}
