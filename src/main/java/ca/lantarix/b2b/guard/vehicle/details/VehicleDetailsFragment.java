/*
 * Shows the guard's vehicle make, model, registration number and photo in a dialog and lets the
 * guard edit and save them. onViewCreated binds the views, then onActivityCreated wires the
 * listeners and loadVehicle fetches the profile, caches it in prefs and fills the fields, which
 * also enables the edit/save button. The editing flag drives the flow: the first press of that
 * button enters edit mode, the next one validates and uploads the fields together with imageFile,
 * and back asks for confirmation while editing. A new photo comes from the camera or the gallery,
 * is compressed into imageFile through imageScheduler, and is previewed before saving.
 */
package ca.lantarix.b2b.guard.vehicle.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.guard.DrawableIds;
import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.response.ResponseCallback;
import ca.lantarix.b2b.guard.base.ui.BaseDialog;
import ca.lantarix.b2b.guard.util.DebugLog;
import ca.lantarix.b2b.guard.ui.ThreadSchedulers;
import ca.lantarix.b2b.guard.api.GuardRepository;
import ca.lantarix.b2b.guard.profile.model.GuardVehicleProfile;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.FileUtils;
import ca.lantarix.b2b.guard.helper.ImageLoader;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.helper.ViewUtils;
import ca.lantarix.b2b.guard.widgets.ImagePreviewFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;

/**
 * Dialog for viewing and editing the guard's vehicle details.
 */
public class VehicleDetailsFragment extends BaseDialog {
    public static final String TAG = VehicleDetailsFragment.class.getSimpleName();
    private final GuardRepository repository = new GuardRepository();
    /**
     * Runs setImageFromUri for camera and gallery results. It is stopped in onStop and shut down
     * in onDestroy.
     */
    private final ThreadSchedulers.ThreadScheduler imageScheduler = ThreadSchedulers.createThreadScheduler(TAG);
    private ImageButton backButton, editSaveButton;
    private ImageView vehicleImage;
    private FloatingActionButton changeImageButton;
    private EditText makeInput, modelInput, registrationInput;
    private ContentLoadingProgressBar progressBar;
    /**
     * Null until a photo is picked. It first holds the camera's output target, is then replaced by
     * the compressed image, and is sent with updateVehicle on save.
     */
    private File imageFile;
    /**
     * True while the fields are editable. It decides whether the edit/save button saves and
     * whether back dismisses the dialog or asks to discard changes.
     */
    private boolean editing;

    @SuppressLint("MissingPermission")
    private void launchCamera() {
        // Without both permissions, request code 1 asks for them and this call returns without
        // launching the camera.
        if (AppHelper.hasStorageAndCameraPermissions(getContext())) {
            try {
                // The temp file is created before the intent so the camera app can write the photo
                // to its URI. Request code 3 is matched in onActivityResult, which reads the photo
                // back from imageFile.
                imageFile = FileUtils.createTempImageFile();
                Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(getContext(), imageFile));
                startActivityForResult(photoIntent, 3);
            } catch (IOException e) {
                DebugLog.logThrowable(TAG, e);
            }
        } else {
            AppHelper.requestStorageAndCameraPermissions(this, 1);
        }
    }

    private void confirmDiscardChanges() {
        // Without a context no dialog can be built, so the request is only logged.
        if (getContext() == null) {
            DebugLog.logInfo(TAG, "displayDiscardChanges context is null");
            return;
        }
        AppHelper.showConfirmDialog(
                getContext(), StringResources.msg_discard_edit_vehicle_changes, StringResources.label_yes,
                StringResources.label_no,
                () -> {
                    // Clearing editing first makes the repeated onBackRequested take the dismiss
                    // branch instead of asking again.
                    editing = false;
                    onBackRequested();
                }, null
        );
    }

    public static void showVehicleDetails(FragmentManager fragmentManager) {
        BaseDialog.showIfAbsent(new VehicleDetailsFragment(), fragmentManager, TAG);
    }

    @Override
    protected int getAnimationRes() {
        return 0;
    }

    @Override
    protected int getStyleRes() {
        return 0;
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_vehicle_details;
    }

    @Override
    protected void onPrepare() {
        AppHelper.runSafely(TAG, progressBar::hide);
    }

    private void loadVehicle() {
        if (isOffline()) {
            showInternetError();
            return;
        }
        showProgress();
        // onResult forwards the outcome to handleResult. onSuccess hides the progress bar via
        // onPrepare, stores the profile with saveGuard and fills the views.
        repository.fetchProfile(getUserId(), new ResponseCallback<GuardVehicleProfile>() {
            @Override
            public void onResult(boolean success, boolean hasMsg, String message) {
                VehicleDetailsFragment.this.handleResult(success, hasMsg, message);
            }

            @Override
            public void onSuccess(GuardVehicleProfile vehicle) {
                onPrepare();
                getPrefs().saveGuard(vehicle);
                populateVehicle(vehicle);
            }
        });
    }

    private void showImageOptions() {
        // Gallery is the positive button and Camera the neutral one; there is no negative button.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(StringResources.label_choose_vehicle_image_options);
        builder.setPositiveButton(
                StringResources.label_gallery, (dialog, which) -> {
                    openGallery();
                    dialog.dismiss();
                }
        );
        builder.setNeutralButton(
                StringResources.label_camera, (dialog, which) -> {
                    launchCamera();
                    dialog.dismiss();
                }
        );
        builder.create().show();
    }

    @SuppressLint("IntentReset")
    private void openGallery() {
        // Without storage permission, request code 2 asks for it and nothing is opened. Otherwise
        // a picker limited to local images returns its result with request code 4.
        if (AppHelper.hasStoragePermission(getContext())) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(
                    Intent.createChooser(intent, getString(StringResources.label_image_picker)),
                    4
            );
        } else {
            AppHelper.requestStoragePermission(this, 2);
        }
    }

    @SuppressLint("MissingPermission")
    private void setImageFromUri(Activity activity, Uri imageUri) {
        if (activity == null || imageUri == null) {
            return;
        }
        showProgress();
        try {
            // The arguments 400 and 70 are passed straight to compressImageWithQuality. If
            // compression throws, imageFile keeps its earlier value (the capture file after a
            // camera shot), and that value is what gets displayed.
            imageFile = AppHelper.compressImageWithQuality(activity, imageUri, 400, 70);
        } catch (Exception e) {
            DebugLog.logThrowable(TAG, e);
            showMessage(StringResources.msg_something_went_wrong);
        }
        if (getActivity() != null) {
            // setImageFromUri is called through imageScheduler, so the ImageView update is posted
            // to the UI thread.
            getActivity().runOnUiThread(() -> ImageLoader.loadFileImage(vehicleImage, imageFile, DrawableIds.ic_user_avatar_placeholder));
        }
        onPrepare();
    }

    private void setupListeners() {
        // The button stays disabled until populateVehicle has filled the fields, so edit mode
        // cannot start on empty inputs.
        editSaveButton.setEnabled(false);
        backButton.setOnClickListener(v -> onBackRequested());
        editSaveButton.setOnClickListener(v -> {
            if (editing) {
                saveVehicle();
            } else {
                setEditMode(true);
            }
        });
        editing = false;
        changeImageButton.setOnClickListener(v -> showImageOptions());
        setEditMode(false);
    }

    private void setEditMode(boolean enable) {
        ViewUtils.setEditTextInteractive(makeInput, enable);
        ViewUtils.setEditTextInteractive(modelInput, enable);
        ViewUtils.setEditTextInteractive(registrationInput, enable);
        // The done icon marks the save step and the edit icon marks the view step. The
        // change-image button is only visible while editing.
        editSaveButton.setImageResource(enable
                ? DrawableIds.baseline_done_white_24
                : DrawableIds.baseline_edit_white_24);
        editing = enable;
        if (editing) {
            changeImageButton.show();
        } else {
            changeImageButton.hide();
        }
    }


    private void saveVehicle() {
        if (isOffline()) {
            showInternetError();
            return;
        }
        String make = ViewUtils.getTrimmedText(makeInput);
        String model = ViewUtils.getTrimmedText(modelInput);
        String registrationNumber = ViewUtils.getTrimmedText(registrationInput);
        int messageResId;
        // Fields are checked in the order make, model, registration, and only the first empty one
        // is reported. For example, make "Ford" with an empty model shows the model message and
        // sends nothing.
        if (make.isEmpty()) {
            messageResId = StringResources.msg_enter_vehicle_make;
        } else if (model.isEmpty()) {
            messageResId = StringResources.msg_enter_verhicle_model;
        } else if (registrationNumber.isEmpty()) {
            messageResId = StringResources.msg_enter_verhicle_registration_number;
        } else {
            showProgress();
            repository.updateVehicle(
                    getUserId(), make, model, registrationNumber, imageFile,
                    new ResponseCallback<String>() {
                        @Override
                        public void onResult(boolean success, boolean hasMsg, String message) {
                            VehicleDetailsFragment.this.handleResult(success, hasMsg, message);
                        }

                        @Override
                        public void onSuccess(String response) {
                            onPrepare();
                            // After a successful save the profile is fetched again so the views
                            // show the stored values. The server's response text is shown in a
                            // dialog whose OK button leaves edit mode.
                            loadVehicle();
                            AppHelper.runSafely(TAG,
                                    () -> AppHelper.showMessageDialog(
                                            getContext(), response, StringResources.label_ok,
                                            () -> setEditMode(false)));
                        }
                    });
            // Returning here means the showMessage below runs only when validation failed.
            return;
        }
        showMessage(messageResId);
    }

    private void populateVehicle(GuardVehicleProfile vehicle) {
        editSaveButton.setEnabled(true);
        makeInput.setText(vehicle.getVehicleMake());
        modelInput.setText(vehicle.getVehicleModel());
        registrationInput.setText(vehicle.getVehicleRegNo());
        ImageLoader.loadUrlImage(vehicleImage, vehicle.getVehiclePic(), DrawableIds.response_vehicle_placeholder);
        // A blank picture URL clears the click listener, so a preview set by an earlier load
        // cannot open with no image.
        if (StringUtils.isNotBlank(vehicle.getVehiclePic())) {
            vehicleImage.setOnClickListener(
                    v -> ImagePreviewFragment.showWithTitle(
                            getChildFragmentManager(), vehicle.getVehiclePic(),
                            getString(StringResources.label_response_vehicle_image_title)
                    )
            );
        } else {
            vehicleImage.setOnClickListener(null);
        }
    }

    @Override
    protected void onBackRequested() {
        AppHelper.hideDialogKeyboard(getContext(), getDialog());
        if (!editing) {
            // Outside edit mode, any pending profile fetch and vehicle update are cancelled and
            // then the dialog is dismissed. While editing, the guard must first confirm discarding
            // the changes.
            repository.cancelProfile();
            repository.cancelEditVehicle();
            dismiss();
        } else {
            confirmDiscardChanges();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listeners are set up first, which puts the view in non-edit mode, and then
        // loadVehicle starts the first fetch.
        setupListeners();
        loadVehicle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // camera capture
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    // The photo is read from the imageFile given to the camera in launchCamera,
                    // not from data.
                    imageScheduler.schedule(() -> setImageFromUri(getActivity(), Uri.fromFile(imageFile)));
                }
                break;
            // gallery pick
            case 4:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    // A gallery pick returns the chosen image's URI in data, so a null intent is
                    // skipped.
                    imageScheduler.schedule(() -> setImageFromUri(getActivity(), data.getData()));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageScheduler.shutdown();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Scheduled image work is stopped when the dialog stops, and onDestroy later shuts the
        // scheduler down.
        imageScheduler.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(ViewIds.ibtBack);
        editSaveButton = view.findViewById(ViewIds.ibtEditSaveAction);
        vehicleImage = view.findViewById(ViewIds.ivVehicle);
        changeImageButton = view.findViewById(ViewIds.fabChangeVehicleImage);
        makeInput = view.findViewById(ViewIds.etVehicleMake);
        modelInput = view.findViewById(ViewIds.etVehicleModel);
        registrationInput = view.findViewById(ViewIds.etVehicleRegistrationNumber);
        progressBar = view.findViewById(ViewIds.progressBar);
    }

    protected void showProgress() {
        AppHelper.runSafely(TAG, progressBar::show);
    }
}
