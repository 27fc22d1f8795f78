/*
 * Shows the signed-in guard's profile in a dialog and lets the user edit it, switching between a
 * read-only view mode and an edit mode with a single toolbar button. The profile is fetched
 * through GuardRepository, cached in preferences and copied into profileData, and the form is
 * filled from that copy. Saving validates the form, writes it back into profileData, and then
 * either updates the profile directly or, when the mobile number changed, registers it and waits
 * for OTP verification before updating. Avatar images from the camera or gallery are compressed on
 * a background scheduler, and addresses can come from a Places autocomplete overlay; both arrive
 * through onActivityResult under fixed request codes.
 */
package ca.lantarix.b2b.guard.profile.edit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.guard.ColorRes;
import ca.lantarix.b2b.guard.ConfigIds;
import ca.lantarix.b2b.guard.DrawableIds;
import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.util.DebugLog;
import ca.lantarix.b2b.guard.util.otp.OtpBottomSheet;
import ca.lantarix.b2b.guard.util.otp.OtpHost;
import ca.lantarix.b2b.guard.ui.SimpleTextWatcher;
import ca.lantarix.b2b.guard.ui.ThreadSchedulers;
import ca.lantarix.b2b.guard.ui.Typewriter;
import ca.lantarix.b2b.guard.base.response.ResponseCallback;
import ca.lantarix.b2b.guard.base.ui.BaseDialog;
import ca.lantarix.b2b.guard.flags.ProfileChangedEvent;
import ca.lantarix.b2b.guard.model.Country;
import ca.lantarix.b2b.guard.model.Gender;
import ca.lantarix.b2b.guard.api.GuardRepository;
import ca.lantarix.b2b.guard.profile.model.GuardProfile;
import ca.lantarix.b2b.guard.profile.model.GuardVehicleProfile;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.FileUtils;
import ca.lantarix.b2b.guard.helper.ImageLoader;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.helper.ViewUtils;
import ca.lantarix.b2b.guard.widgets.CountryCodePicker;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * Acting as an OtpHost lets a registration with a new mobile number continue in onOtpVerified once
 * the code is confirmed.
 */
public class EditProfileFragment extends BaseDialog implements OtpHost
{
    public static final String TAG = EditProfileFragment.class.getSimpleName();
    private final GuardRepository profileService=new GuardRepository();
    private final List<Country> countries= new ArrayList<>();
    /**
     * Background scheduler for avatar compression, so the UI thread stays free; it is stopped in
     * onStop and shut down in onDestroy.
     */
    private final ThreadSchedulers.ThreadScheduler imageScheduler=ThreadSchedulers.createThreadScheduler(TAG);
    /**
     * Country sent with a registration; saveChanges overwrites it in place on every valid save
     * rather than replacing the instance.
     */
    private final Country selectedCountry=new Country();
    /**
     * Working copy of the profile: populateFields fills it from the server, saveChanges overwrites
     * it with the form values, and updateProfile and registerUser read from it.
     */
    private final GuardVehicleProfile profileData=new GuardVehicleProfile();
    private ImageButton backButton,editSaveButton;
    private ImageView locationButton;
    private EditText fullNameInput,mobileNumberInput,addressInput,idNumberInput;
    private Spinner genderSpinner;
    /**
     * Holds the camera's temp output file, then the compressed image; it stays null until an image
     * is captured or picked and is passed as is to updateProfile.
     */
    private File avatarFile;
    private TextView dialCodeButton,countryButton,emailLabel,addressLabel;
    private CircleImageView avatarView;
    private FloatingActionButton changeAvatarButton;
    private ExpandableLayout emailLayout;
    /**
     * editMode drives the edit/save button and back handling; openInEditMode comes from the
     * arguments and is applied once in setupViews.
     */
    private boolean editMode=false,openInEditMode=false;
    private String lastMobileNumber="";
    private CountryCodePicker countryPicker;
    private Typewriter addressTypewriter;
    private ContentLoadingProgressBar progressBar;

    @Override
    protected int getLayoutRes() {return LayoutIds.fragment_profile;}

    @Override
    protected int getStyleRes() {return 0;}

    @Override
    protected int getAnimationRes() {return 0;}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        setupViews();
        loadProfile();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 3:
                // The camera writes into avatarFile through EXTRA_OUTPUT, so the returned intent
                // may be null and is not checked; the file is read from the field instead.
                if (resultCode == Activity.RESULT_OK) {
                    imageScheduler.schedule(()->handleSelectedImage(getActivity(),Uri.fromFile(avatarFile)));
                }
                break;
            case 4:
                // A gallery pick carries its image Uri in the returned intent, so a null intent is
                // ignored.
                if (data != null&&resultCode == Activity.RESULT_OK) {
                imageScheduler.schedule(()->handleSelectedImage(getActivity(),data.getData()));
                }
                break;
            case 525:
                if (resultCode == Activity.RESULT_OK)
                    try {
                        Place result = Autocomplete.getPlaceFromIntent(data);
                        // A place without coordinates is ignored even if it has an address.
                        if (result==null||result.getLatLng() == null) return;
                        String address = result.getAddress();
                        if (StringUtils.isNotBlank(address)) {
                            // The typewriter fills addressInput character by character; setText is
                            // only the fallback when no typewriter exists.
                            if (addressTypewriter != null) {
                                addressTypewriter.type(address);
                                return;
                            }
                            addressInput.setText(address);
                        }
                    } catch (Exception e) {
                        // an unreadable autocomplete result is ignored
                    }
                break;
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        imageScheduler.shutdown();
    }
    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Every dismissal posts a ProfileChangedEvent, whether or not anything was saved.
        EventBus.getDefault().post(new ProfileChangedEvent());
        super.onDismiss(dialog);
    }
    @SuppressWarnings("deprecation")
    private void pickImageFromGallery()
    {
        // Without storage permission the request goes out with code 2, and
        // onRequestPermissionsResult calls this method again once it is granted.
        if(AppHelper.hasStoragePermission(getContext()))
        {
            Intent galleryIntent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(galleryIntent, getString(StringResources.label_image_picker)), 4);
        }
        else
        {
            AppHelper.requestStoragePermission(this, 2);
        }
    }
    private void initData() {
        countries.clear();
        countries.addAll(CountryCodePicker.readCountriesData(getContext()));
        // The key is the one written by createArguments; a missing key means view mode.
        openInEditMode = getArgs().getBoolean("open_in_edit_mode", false);
    }
    private void setupViews() {
        // Stays disabled until populateFields has loaded a profile, so an empty form cannot be
        // edited or saved.
        editSaveButton.setEnabled(false);
        backButton.setOnClickListener((v) -> onBackRequested());
        // The same button toggles: in view mode a tap enters edit mode, in edit mode a tap
        // validates and saves.
        editSaveButton.setOnClickListener((view)-> {
            if (editMode) saveChanges();
            else setEditMode(true);
        });
        editMode = false;
        // The email row is expanded only in view mode; in that state the address shows as a
        // read-only label, and when collapsed for editing the label hides and the editable input
        // takes its place.
        emailLayout.setOnExpansionUpdateListener((float expansionFraction, int state) ->{
            switch (state) {
                case ExpandableLayout.State.EXPANDED:
                    ViewUtils.setVisibleAndEnabled(addressLabel, true);
                    ViewUtils.setVisibleAndEnabled(addressInput, false);
                    ViewUtils.setEditTextInteractive(addressInput, false);
                    break;
                case ExpandableLayout.State.COLLAPSED:
                    ViewUtils.setVisibleAndEnabled(addressLabel, false);
                    ViewUtils.setVisibleAndEnabled(addressInput, true);
                    ViewUtils.setEditTextInteractive(addressInput, true);
                    break;
            }
        });
        changeAvatarButton.setOnClickListener((view)->showAvatarOptions());
        ArrayAdapter<Gender> adapter = new ArrayAdapter<>(genderSpinner.getContext(), LayoutIds.edit_profile_spinner_item, Gender.values());
        genderSpinner.setAdapter(adapter);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both callbacks recolor the spinner's displayed item, so the text color is
                // applied after every selection change.
                updateGenderColor(parent);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateGenderColor(parent);
            }
        });
        locationButton.setOnClickListener((view)-> openPlacesAutocomplete());
        // Applies the view-mode state to every widget; assigning the flag alone does not change
        // the views.
        setEditMode(false);
        // Simulates a tap on the edit button so the dialog opens already in edit mode when the
        // caller asked for it.
        if (openInEditMode) editSaveButton.performClick();
        addMobileWatcher();
    }
 /**
  * Switches every editable widget together; collapsing the email layout also triggers the
  * expansion listener, which swaps the address label for the input.
  */
 private void setEditMode(boolean enable) {
        if (enable) {
            emailLayout.setExpanded(false);
            editSaveButton.setImageResource(DrawableIds.baseline_done_white_24);
            genderSpinner.setEnabled(true);
            ViewUtils.setEditTextInteractive(mobileNumberInput, true);
            ViewUtils.setEditTextInteractive(fullNameInput, true);
            ViewUtils.setEditTextInteractive(idNumberInput,true);
            // The country picker can only be opened in edit mode; view mode removes these
            // listeners.
            dialCodeButton.setOnClickListener((view)-> countryPicker.show());
            countryButton.setOnClickListener((view)-> countryPicker.show());
            ViewUtils.setVisibleAndEnabled(locationButton, true);
            // Entering edit mode seeds the address input from the displayed label, and leaving it
            // clears the input, so the label keeps the saved value.
            addressInput.setText(ViewUtils.getTrimmedText(addressLabel));
            changeAvatarButton.show();
            editMode = true;
        }
        else
        {
            emailLayout.setExpanded(true);
            editSaveButton.setImageResource(DrawableIds.baseline_edit_white_24);
            genderSpinner.setEnabled(false);
            ViewUtils.setEditTextInteractive(mobileNumberInput, false);
            ViewUtils.setEditTextInteractive(fullNameInput, false);
            ViewUtils.setEditTextInteractive(idNumberInput,false);
            changeAvatarButton.hide();
            dialCodeButton.setOnClickListener(null);
            countryButton.setOnClickListener(null);
            ViewUtils.setVisibleAndEnabled(locationButton, false);
            addressInput.setText("");
            editMode = false;
        }
    }

    @SuppressLint("MissingPermission")
    private void captureImage() {
        // Both permissions are needed because the photo is written to a file; otherwise they are
        // requested with code 1 and this method is called again on grant.
        if(AppHelper.hasStorageAndCameraPermissions(getContext()))
        {
            try
            {
                // The temp file must exist before the camera starts, since its Uri is the capture
                // target and onActivityResult case 3 reads it back; if creation fails the camera
                // is not opened.
                avatarFile=FileUtils.createTempImageFile();
                Intent captureAvatarIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureAvatarIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(getContext(), avatarFile));
                startActivityForResult(captureAvatarIntent, 3);
            }
            catch (IOException e)
            {
                DebugLog.logThrowable(TAG, e);
            }
        }
        else
        {
            AppHelper.requestStorageAndCameraPermissions(this, 1);
        }
    }
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            // Codes 2 and 1 match the requests in pickImageFromGallery and captureImage; on grant
            // the original action is retried, otherwise a denial message is shown.
            case 2:
                if(AppHelper.hasStoragePermission(getContext())) pickImageFromGallery();
                else showMessage(StringResources.msg_permission_denied);
                break;
            case 1:
                if(AppHelper.hasStorageAndCameraPermissions(getContext())) captureImage();
                else showMessage(StringResources.msg_permission_denied);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        imageScheduler.stop();
        // Cancels any address typing still running so it does not write into the view after the
        // fragment stops.
        if (addressTypewriter != null) addressTypewriter.cancel();
    }
    protected void showProgress()
    {
        AppHelper.runSafely(TAG,progressBar::show);
    }
    @Override
    protected void onPrepare()
    {
        AppHelper.runSafely(TAG,progressBar::hide);
    }
    @Override
    protected void onBackRequested()
    {
        AppHelper.hideDialogKeyboard(getContext(), getDialog());
        // In view mode back cancels pending profile requests and closes; in edit mode the user
        // must first confirm discarding changes.
        if (!editMode)
        {
            profileService.cancelEditProfile();
            profileService.cancelProfile();
            dismiss();
        }
        else showDiscardChangesDialog();
    }
    @Override
    public void onError(final Exception ex)
    {
        // Any failed request hides the progress bar and shows the exception message as a toast.
        onPrepare();
        showToast(ex.getMessage());
    }
    @Override
    public void onOtpVerified(final String phoneNumber)
    {
 // Reached only after registerUser succeeds and the OTP sheet verifies the number; profileData
 // still holds the values collected in saveChanges.
 updateProfile();

    }

    private void registerUser()
    {
        showProgress();
        // The current time in milliseconds is used as the id argument and is also embedded in the
        // generated email value.
        String randomId = String.valueOf(System.currentTimeMillis());
        profileService.registerGuardWithVehicle(profileData.getFname(), "abc".concat(randomId).concat("@testing.test"),
                randomId, profileData.getMobile(), selectedCountry, getToken(),
                new ResponseCallback<GuardProfile>() {
                    @Override
                    public void onResult(final boolean success,final boolean hasMsg,final String message)
                    {
                        handleResult(success,hasMsg,message);
                    }
                    @Override
                    public void onSuccess(final GuardProfile body) {
                        onPrepare();
                        // A successful registration opens the OTP sheet for the new number; the
                        // update continues in onOtpVerified.
                        OtpBottomSheet.show(profileData.getMobileCode(), profileData.getMobile(),getChildFragmentManager());
                    }
                });
    }


    private void updateProfile()
    {
        showProgress();
        // Sends profileData together with avatarFile, so a newly picked image is uploaded with the
        // text fields.
        profileService.updateProfile(getUserId(), profileData.getIdNumber(),
                profileData.getFname(), profileData.getGender(), profileData.getMobileCode(),
                profileData.getMobile(), profileData.getAddress(), profileData.getCountry(),
                avatarFile, new ResponseCallback<String>() {
                    @Override
                    public void onResult(boolean success, boolean hasMsg, String message) {
                        handleResult(success,hasMsg,message);
                    }
                    @Override
                    public void onSuccess(final String body) {
                        onPrepare();
                        // Reloading refreshes the form and the cached guard, so the next save
                        // compares against the updated mobile number.
                        loadProfile();
                        AppHelper.runSafely(TAG, ()->
                                AppHelper.showMessageDialog(getContext(), body, StringResources.label_ok,
                                        ()-> {
                                            // Leaving edit mode waits until the user acknowledges
                                            // the server's message.
                                            setEditMode(false);
                                        }));
                    }
                });
    }
    @SuppressLint("SetTextI18n")
    @SuppressWarnings("ConstantConditions")
    private void showDiscardChangesDialog()
    {
        // Without a context no dialog can be shown, so the request is only logged and the dialog
        // stays open.
        if (getContext() == null) {
            DebugLog.logInfo(TAG, "displayDiscardChanges context is null");
            return;
        }
        AppHelper.showConfirmDialog(getContext(), StringResources.msg_discard_edit_profile_changes,
                StringResources.label_yes, StringResources.label_no,
                ()->
                {
                    // Confirming clears the flag first, so the repeated onBackRequested takes the
                    // dismiss branch instead of asking again.
                    editMode = false;
                    onBackRequested();
                }, null);
    }
    private void saveChanges()
    {
        if (isOffline()) showInternetError();
        else {
            String fullName = ViewUtils.getTrimmedText(fullNameInput);
            Gender gender = (Gender) genderSpinner.getSelectedItem();
            String mobilePrefix = ViewUtils.getTrimmedText(dialCodeButton);
            String mobileNumber = ViewUtils.getTrimmedText(mobileNumberInput);
            String address = ViewUtils.getTrimmedText(addressInput);
            String locatedInCountry = ViewUtils.getTrimmedText(countryButton);
            String idNumber = ViewUtils.getTrimmedText(idNumberInput);

            int errMsg;
            // The checks run in order and only the first failure is reported; for example, if the
            // configured minimum is 3, the name "Al" gives msg_invalid_full_name before gender or
            // phone are checked. The ID number is not validated.
            if (fullName.isEmpty()) errMsg = StringResources.msg_enter_full_name;
            else if (fullName.length() < getIntegerRes(ConfigIds.fullname_min_size)) errMsg = StringResources.msg_invalid_full_name;
            else if (gender == Gender.NOT_DEFINED) errMsg = StringResources.msg_select_gender;
            else if (mobileNumber.isEmpty()) errMsg = StringResources.msg_enter_mobile_number;
            else if (mobileNumber.length() < getIntegerRes(ConfigIds.mobile_number_min_size)) errMsg = StringResources.msg_invalid_mobile_number;
            else if (address.isEmpty()) errMsg = StringResources.msg_enter_address;
            else {
                profileData.setFname(fullName);
                // Gender is stored as its label in lower case, the form the server receives.
                profileData.setGender(gender.getLabel().toLowerCase());
                profileData.setMobileCode(mobilePrefix);
                profileData.setMobile(mobileNumber);
                profileData.setAddress(address);
                profileData.setCountry(locatedInCountry);
                profileData.setIdNumber(idNumber);
                // A known country matching both the dial code and the name is copied whole;
                // otherwise one is built from the two raw texts.
                Country formSelection = countryPicker.findCountry(mobilePrefix, locatedInCountry);
                if (formSelection != null) selectedCountry.copyFrom(formSelection);
                else {
                    selectedCountry.setPhoneCode(mobilePrefix);
                    selectedCountry.setName(locatedInCountry);
                }
                // an unchanged phone number updates directly, a new one goes through OTP registration
                GuardProfile savedProfile = getPrefs().getGuard();
                // Compares against the cached guard from the last loadProfile: an unchanged code
                // and number go straight to updateProfile, anything else goes through registerUser
                // and OTP first.
                if (StringUtils.equalsTrimmed(savedProfile.getMobileCode(), mobilePrefix)
                        && StringUtils.equalsTrimmed(savedProfile.getMobile(), mobileNumber)) updateProfile();
                else registerUser();
                // Returning here skips the error message, which only runs when a validation check
                // failed.
                return;
            }
            showMessage(errMsg);
        }
    }
    private void updateGenderColor(AdapterView<?> parent)
    {
        AppHelper.runSafely(TAG, ()->{
            // Recolors the text view that shows the current selection.
            TextView selected = (TextView) parent.getSelectedView();
            selected.setTextColor(getResources().getColor(ColorRes.profileGenderSpinnerTextColor));
        });
    }

    // drops a leading zero typed into the mobile number
    private void addMobileWatcher() { mobileNumberInput.addTextChangedListener(new SimpleTextWatcher((text)->{
        // Setting the text fires this watcher again, so leading zeros are removed one per pass;
        // for example, "007" becomes "07" and then "7".
        lastMobileNumber = text;
        if (lastMobileNumber.startsWith("0")) {
            lastMobileNumber = lastMobileNumber.substring(1);
            mobileNumberInput.setText(lastMobileNumber);
        } })); }
    private void openPlacesAutocomplete() {
        // Requests only the id, coordinates and address; onActivityResult needs the coordinates
        // and the address.
        List<Place.Field> ids = Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.ADDRESS);
        Intent placesIntent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, ids).build(getContext());
        startActivityForResult(placesIntent, 525);
    }

       private void loadProfile()
    {
        if (isOffline()) showInternetError();
        else {
            showProgress();
            profileService.fetchProfile(getUserId(), new ResponseCallback<GuardVehicleProfile>() {
                @Override
                public void onResult(final boolean success,final boolean hasMsg,final String message)
                {
                    handleResult(success,hasMsg,message);
                }
                @Override
                public void onSuccess(final GuardVehicleProfile body) {
                    onPrepare();
                    // Caching the fetched profile gives saveChanges the stored mobile number to
                    // compare against.
                    getPrefs().saveGuard(body);
                    populateFields(body);
                }
            });
        }
    }
    @SuppressWarnings("deprecation")
    private void showAvatarOptions()
    {
        AlertDialog.Builder avatarOptionsBuilder=new AlertDialog.Builder(getContext());
        avatarOptionsBuilder.setMessage(StringResources.label_choose_avatar_options);
        // Gallery is the positive button and camera the neutral one; each closes the options
        // dialog after starting its flow.
        avatarOptionsBuilder.setPositiveButton(StringResources.label_gallery, (dialog,which)->{
            pickImageFromGallery();
            dialog.dismiss();
        });
        avatarOptionsBuilder.setNeutralButton(StringResources.label_camera,(dialog, which)->{
            captureImage();
            dialog.dismiss();
        });
        AlertDialog avatarOptionsDialog=avatarOptionsBuilder.create();
        avatarOptionsDialog.show();
    }
    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    private void handleSelectedImage(Activity activity, Uri uri)
    {
        if(activity!=null&&uri!=null)
        {
            showProgress();
            try {
                // Replaces avatarFile with the compressed copy; if compression throws, avatarFile
                // keeps its previous value and that file is loaded into the preview.
                avatarFile = AppHelper.compressImageWithQuality(activity, uri, 400, 70);
            } catch (Exception e) {
                DebugLog.logThrowable(TAG, e);
                showMessage(StringResources.msg_something_went_wrong);
            }
            // The activity is checked again because the fragment may have detached while
            // compression ran.
            if (getActivity() != null) {
                getActivity().runOnUiThread(()->{
                    ImageLoader.loadFileImage(avatarView, avatarFile, DrawableIds.ic_user_avatar_placeholder);
                });
            }
            onPrepare();
        }
    }
    /**
     * Called by the country picker; fills both the dial code and the country name, which
     * saveChanges reads back as text.
     */
    private void onLocationSelected(final Country location) {
        dialCodeButton.setText(location.getPhoneCode());
        countryButton.setText(location.getName());
    }
    private void populateFields(final GuardVehicleProfile profile)
    {
        // Keeps profileData in step with the server so unchanged fields are resent as they were.
        profileData.copyFrom(profile);
        editSaveButton.setEnabled(true);
        countryButton.setText(profile.getCountry());
        dialCodeButton.setText(profile.getMobileCode());
        // The address label and the email are filled here; the email is read-only and only shows
        // in view mode.
        if (!profile.getAddress().isEmpty()) addressLabel.setText(profile.getAddress());
        emailLabel.setText(profile.getEmail());
        // The stored mobile number is normalized before display; the leading-zero watcher also
        // runs on this text.
        String mobileNo = StringUtils.normalizePhone(profile.getMobile());
        mobileNumberInput.setText(mobileNo);
        fullNameInput.setText(profile.getFname());
        idNumberInput.setText(profile.getIdNumber());
        addressLabel.setText(profile.getAddress());
        // Edit mode seeds the input only when it is entered, so a reload during editing must
        // refresh the input as well.
        if (editMode) addressInput.setText(profile.getAddress());
        ImageLoader.loadUrlImage(avatarView, profile.getCovPicture(), DrawableIds.ic_user_avatar_placeholder);
        // Gender.codeOf maps the stored gender string to the spinner position of the matching
        // value.
        genderSpinner.setSelection(Gender.codeOf(profile.getGender()));
    }
    public static Bundle createArguments(boolean openInEditMode) {
        Bundle args = new Bundle();
        // Written under the same key that initData reads.
        args.putBoolean("open_in_edit_mode", openInEditMode);
        return args;
    }
    public static void show(FragmentManager manager, Bundle args) {
        EditProfileFragment profileFragment = new EditProfileFragment();
        profileFragment.setArguments(args);
        // Shown through showIfAbsent with TAG as the fragment tag.
        BaseDialog.showIfAbsent(profileFragment, manager, TAG);
    }
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(ViewIds.ibtBack);
        editSaveButton = view.findViewById(ViewIds.ibtEditSaveAction);
        avatarView = view.findViewById(ViewIds.civAvatar);
        changeAvatarButton = view.findViewById(ViewIds.fabChangeAvatar);
        fullNameInput = view.findViewById(ViewIds.etFullName);
        genderSpinner = view.findViewById(ViewIds.spGender);
        dialCodeButton = view.findViewById(ViewIds.tvDialCodeBtn);
        mobileNumberInput = view.findViewById(ViewIds.etMobileNumber);
        emailLayout = view.findViewById(ViewIds.elEmailAddress);
        emailLabel = view.findViewById(ViewIds.tvEmailAddress);
        addressInput = view.findViewById(ViewIds.etAddress);
        addressLabel = view.findViewById(ViewIds.tvAddress);
        locationButton = view.findViewById(ViewIds.ivLocationBtn);
        countryButton = view.findViewById(ViewIds.tvCountryBtn);
        progressBar = view.findViewById(ViewIds.progressBar);
        idNumberInput = view.findViewById(ViewIds.etIdNumber);
        // The picker gets the countries list, which is still empty here and is filled later by
        // initData in onActivityCreated; a chosen country goes to onLocationSelected.
        countryPicker = new CountryCodePicker(getContext(), (location)-> onLocationSelected(location), countries);
        // The typewriter targets addressInput, so Places results are typed into the editable
        // address field.
        addressTypewriter = new Typewriter(addressInput);
    }
}
