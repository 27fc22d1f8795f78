/*
 * Robolectric tests that drive the account tab of Home for guard "1" against the stub backend and
 * check what reaches the screen, the preferences store and the backend's "guards" row. Setup opens
 * Home, taps the fourth tab and keeps the account fragment. Each test then reaches a sub-screen
 * through open(), which clicks a button and waits for the child fragment with that tag. The
 * profile and vehicle screens share one edit/save button: the first click starts editing and a
 * later click saves. After a save, okTheMessage confirms the dialog, and only then do the
 * assertions on the backend run.
 */
package ca.lantarix.b2b.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.guard.model.Gender;
import ca.lantarix.b2b.guard.profile.edit.EditProfileFragment;
import ca.lantarix.b2b.guard.ranks.RanksFragment;
import ca.lantarix.b2b.guard.ui.home.AccountFragment;
import ca.lantarix.b2b.guard.ui.home.HomeActivity;
import ca.lantarix.b2b.guard.vehicle.details.VehicleDetailsFragment;
import ca.lantarix.b2b.guard.web.WebPageFragment;
import ca.lantarix.b2b.guard.widgets.ImagePreviewFragment;

import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.firebase.auth.PhoneAuthProvider;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTestSupport {
    /**
     * Both fields are set by accountTab before every test, and the helpers read them too, so they
     * must not run before setup.
     */
    private HomeActivity home;
    private Fragment account;

    @Before
    public void accountTab() {
        // Granted before Home opens; the avatar and vehicle tests later pick pictures through the
        // attachment dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        home = openHome("1", new Bundle());
        ((AlphaTabsIndicator) home.findViewById(ViewIds.atiHome)).getTabView(3).performClick();
        waitFor("account tab", () -> shownIn(home, ViewIds.flContainer) instanceof AccountFragment);
        // The sub-screens opened by open() live in this fragment's child fragment manager, not the
        // activity's.
        account = shownIn(home, ViewIds.flContainer);
    }

    /**
     * Waits for both the fragment and its view, because callers call requireView on the result,
     * which throws while the view is still null.
     */
    private Fragment open(int button, String tag) {
        account.requireView().findViewById(button).performClick();
        waitFor(tag, () -> account.getChildFragmentManager().findFragmentByTag(tag) != null
                && account.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return account.getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Works for EditText and Button ids as well, since both extend TextView; any other view type
     * fails with ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void okTheMessage(String message) {
        // Accepts only an AppCompat AlertDialog that is showing and whose message text equals the
        // given one. A stale or other dialog keeps the wait going until the ten-second limit fails
        // the test.
        waitFor("message " + message, () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog == false
                && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button's click, so the caller's next assertions see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the picked picture is compressed and kept for the next save. */
    private static void waitForPicture(Fragment screen, String field) throws Exception {
        // getDeclaredField looks only at the fragment's own class and throws NoSuchFieldException
        // if the field is renamed or inherited.
        java.lang.reflect.Field picture = screen.getClass().getDeclaredField(field);
        picture.setAccessible(true);
        waitFor("compressed picture", () -> {
            try {
                return picture.get(screen) != null;
            } catch (IllegalAccessException e) {
                // BooleanSupplier cannot throw checked exceptions, so the access failure is
                // rethrown unchecked and fails the test.
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Waits for the loaded name before clicking, so the click switches an already filled screen
     * into editing. The returned view is ready for the caller to change fields and click again to
     * save.
     */
    private View editProfile() {
        View profile = open(ViewIds.btGuardProfile, EditProfileFragment.TAG).requireView();
        waitFor("profile", () -> text(profile, ViewIds.etFullName).equals("Thabo Nkosi"));
        profile.findViewById(ViewIds.ibtEditSaveAction).performClick();
        return profile;
    }

    @Test
    public void headerShowsTheGuardAndFollowsAnEditedProfile() {
        // The header view is captured before the profile opens and kept; the wait at the end
        // passes only if these same views are updated after going back.
        View header = account.requireView();
        assertEquals("Thabo Nkosi", text(header, ViewIds.tvGuardName));
        assertEquals("821234567", text(header, ViewIds.tvCompleteMobileNumber));
        View profile = editProfile();
        ((EditText) profile.findViewById(ViewIds.etFullName)).setText("Thabo M. Nkosi");
        profile.findViewById(ViewIds.ibtEditSaveAction).performClick();
        okTheMessage("Your profile was updated.");
        // Waits on both the field and the preferences store, so a save that updates only one of
        // them times out.
        waitFor("saved profile", () -> text(profile, ViewIds.etFullName).equals("Thabo M. Nkosi")
                && App.getInstance().getPreferencesStore().getFullName().equals("Thabo M. Nkosi"));
        profile.findViewById(ViewIds.ibtBack).performClick();
        waitFor("header refreshed", () -> text(header, ViewIds.tvGuardName).equals("Thabo M. Nkosi"));
    }

    @Test
    public void profileIsViewedAndSavedWithANewAvatarAndPlace() throws Exception {
        // Reads the profile while it is not editing first: dial code, email, address and gender
        // come from guard "1" of the backend.
        View profile = open(ViewIds.btGuardProfile, EditProfileFragment.TAG).requireView();
        waitFor("profile", () -> text(profile, ViewIds.etFullName).equals("Thabo Nkosi"));
        assertEquals("+27", text(profile, ViewIds.tvDialCodeBtn));
        assertEquals("thabo@guard.test", text(profile, ViewIds.tvEmailAddress));
        assertEquals("12 Long Street, Cape Town", text(profile, ViewIds.tvAddress));
        assertEquals(Gender.MALE, ((android.widget.Spinner) profile.findViewById(ViewIds.spGender)).getSelectedItem());
        // After this click the editable address field holds the same text the read-only one
        // showed.
        profile.findViewById(ViewIds.ibtEditSaveAction).performClick();
        assertEquals("12 Long Street, Cape Town", text(profile, ViewIds.etAddress));

        profile.findViewById(ViewIds.fabChangeAvatar).performClick();
        // fabChangeAvatar opened the attachment dialog; attachFromGallery picks the temporary
        // photo from ChatTest.photo there.
        ChatTest.attachFromGallery(home);
        // Saving before "avatarFile" is set would send no picture, and the cov_picture assertion
        // would fail.
        waitForPicture(account.getChildFragmentManager().findFragmentByTag(EditProfileFragment.TAG), "avatarFile");
        // DeviceGeocoder is the shadow set in AppTestSupport's config, cleared before each test;
        // this entry supplies the address that ends up in the field.
        DeviceGeocoder.knows("7 Bree Street, Cape Town", -33.918, 18.418);
        profile.findViewById(ViewIds.ivLocationBtn).performClick();
        // The location button starts the Places autocomplete for a result; the test builds that
        // activity from the captured intent rather than letting it run.
        ShadowActivity.IntentForResult places = shadowOf(home).getNextStartedActivityForResult();
        AutocompleteActivity search = Robolectric.buildActivity(AutocompleteActivity.class, places.intent).setup().get();
        // The search field is reached as the focused view of the window's root.
        EditText query = (EditText) search.findViewById(android.R.id.content).getRootView().findFocus();
        query.setText("Bree");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        // Feeds the autocomplete's result code and intent back to Home under the original request
        // intent, so Home can pass it on to the profile.
        shadowOf(home).receiveResult(places.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor("typed address", () -> text(profile, ViewIds.etAddress).equals("7 Bree Street, Cape Town"));

        profile.findViewById(ViewIds.ibtEditSaveAction).performClick();
        okTheMessage("Your profile was updated.");
        assertEquals("7 Bree Street, Cape Town", backend.find("guards", "guard_id", "1").get("address"));
        // A prefix of "uploads/" shows the avatar went through the upload; the rest of the path is
        // the backend's choice.
        assertTrue(backend.find("guards", "guard_id", "1").get("cov_picture").startsWith("uploads/"));
    }

    @Test
    public void profileChecksItsFieldsAndVerifiesANewNumber() {
        // Checks run in order: a two-letter name gives a toast, then an empty address gives
        // another. Only after both pass does a changed mobile number go to SMS verification
        // instead of saving at once.
        View profile = editProfile();
        ((EditText) profile.findViewById(ViewIds.etFullName)).setText("Th");
        profile.findViewById(ViewIds.ibtEditSaveAction).performClick();
        waitForToast(home.getString(StringResources.msg_invalid_full_name));
        ((EditText) profile.findViewById(ViewIds.etFullName)).setText("Thabo Nkosi");
        ((EditText) profile.findViewById(ViewIds.etAddress)).setText("");
        profile.findViewById(ViewIds.ibtEditSaveAction).performClick();
        waitForToast(home.getString(StringResources.msg_enter_address));

        ((EditText) profile.findViewById(ViewIds.etAddress)).setText("12 Long Street, Cape Town");
        ((EditText) profile.findViewById(ViewIds.etMobileNumber)).setText("829990000");
        profile.findViewById(ViewIds.ibtEditSaveAction).performClick();
        // The OTP sheet is a child of the profile fragment, so the fragment is fetched to search
        // its child manager.
        Fragment editor = account.getChildFragmentManager().findFragmentByTag(EditProfileFragment.TAG);
        // The number is the shown dial code "+27" joined with the typed "829990000", giving
        // "+27829990000"; the stubbed PhoneAuthProvider records the code it sent to that key.
        waitFor("SMS code sheet", () -> editor.getChildFragmentManager().findFragmentByTag("OTPVerificationBottomSheetFragment") != null
                && PhoneAuthProvider.lastCodeSentTo("+27829990000") != null);
        View sheet = editor.getChildFragmentManager().findFragmentByTag("OTPVerificationBottomSheetFragment").requireView();
        ((EditText) sheet.findViewById(ViewIds.tietOTP)).setText(PhoneAuthProvider.lastCodeSentTo("+27829990000"));
        sheet.findViewById(ViewIds.btVerify).performClick();
        okTheMessage("Your profile was updated.");
        // The row keeps the local number without the dial code.
        assertEquals("829990000", backend.find("guards", "guard_id", "1").get("mobile"));
    }

    @Test
    public void profileOpenedInEditModeKeepsTheAddress() {
        Bundle target = new Bundle();
        // The "target" extra of "3" travels through the splash screen and makes Home show the
        // profile in its own fragment manager, not under the account tab.
        target.putString("target", "3");
        HomeActivity edit = openHome("1", target);
        waitFor("profile", () -> edit.getSupportFragmentManager().findFragmentByTag(EditProfileFragment.TAG) != null);
        View profile = edit.getSupportFragmentManager().findFragmentByTag(EditProfileFragment.TAG).requireView();
        waitFor("address to edit", () -> text(profile, ViewIds.etAddress).equals("12 Long Street, Cape Town"));
        // The screen opens already editing, so one click saves here, where editProfile needs one
        // click to start editing.
        profile.findViewById(ViewIds.ibtEditSaveAction).performClick();
        okTheMessage("Your profile was updated.");
    }

    @Test
    public void vehicleDetailsAreEditedAndTheirPicturePreviewed() throws Exception {
        View vehicle = open(ViewIds.btResponseVehicleDetails, VehicleDetailsFragment.TAG).requireView();
        waitFor("vehicle", () -> text(vehicle, ViewIds.etVehicleMake).equals("Toyota"));
        assertEquals("Hilux", text(vehicle, ViewIds.etVehicleModel));
        assertEquals("CA 123-456", text(vehicle, ViewIds.etVehicleRegistrationNumber));
        // Starts editing before the model is changed; the picture is then picked and must be
        // stored as "imageFile" before the second click saves.
        vehicle.findViewById(ViewIds.ibtEditSaveAction).performClick();
        ((EditText) vehicle.findViewById(ViewIds.etVehicleModel)).setText("Land Cruiser");
        vehicle.findViewById(ViewIds.fabChangeVehicleImage).performClick();
        ChatTest.attachFromGallery(home);
        waitForPicture(account.getChildFragmentManager().findFragmentByTag(VehicleDetailsFragment.TAG), "imageFile");
        vehicle.findViewById(ViewIds.ibtEditSaveAction).performClick();
        okTheMessage("Your vehicle details were updated.");
        assertEquals("Land Cruiser", backend.find("guards", "guard_id", "1").get("vehicle_model"));
        // The picture only becomes clickable once there is one to preview, which may come after
        // the save returns.
        waitFor("picture to preview", () -> vehicle.findViewById(ViewIds.ivVehicle).hasOnClickListeners());
        vehicle.findViewById(ViewIds.ivVehicle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The preview is a child of the vehicle details fragment, not of the account fragment.
        Fragment preview = account.getChildFragmentManager().findFragmentByTag(VehicleDetailsFragment.TAG)
                .getChildFragmentManager().findFragmentByTag("ImagePreviewFragment");
        assertTrue(preview instanceof ImagePreviewFragment);
        assertEquals(home.getString(StringResources.label_response_vehicle_image_title), text(preview.requireView(), ViewIds.tvCustomToolbar));
    }

    @Test
    public void ranksShowWhichTheGuardHolds() {
        View ranks = open(ViewIds.btGuardRank, RanksFragment.TAG).requireView();
        RecyclerView list = ranks.findViewById(ViewIds.rvGuardRanks);
        // getChildCount counts laid-out rows, so this waits for all three ranks to be bound.
        waitFor("ranks", () -> list.getChildCount() == 3);
        assertEquals("Thabo Nkosi", text(ranks, ViewIds.tvGuardName));
        for (int i = 0; i < 3; i++) {
            CheckBox rank = list.getChildAt(i).findViewById(ViewIds.cbRank);
            // Exactly the row labelled "Senior guard" is checked. Every row is disabled, so the
            // guard cannot change ranks here.
            assertEquals(rank.getText().toString().equals("Senior guard"), rank.isChecked());
            assertFalse(rank.isEnabled());
        }
    }

    @Test
    public void privacyPolicyOpensItsPage() {
        account.requireView().findViewById(ViewIds.btPrivacyPolicy).performClick();
        // A single idle is enough here because the page fragment is added by a transaction posted
        // to the main looper, with no network wait.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = account.getChildFragmentManager().findFragmentByTag("WebPageFragment");
        assertEquals(home.getString(StringResources.label_privacy_policy), text(page.requireView(), ViewIds.tvCustomToolbar));
        // Robolectric's WebView loads nothing, so only the requested URL is checked.
        assertTrue(shadowOf((android.webkit.WebView) page.requireView().findViewById(ViewIds.webView)).getLastLoadedUrl().contains("page/policy"));
    }
}
