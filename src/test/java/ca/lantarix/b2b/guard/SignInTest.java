/*
 * Drives the sign-in screens of SplashActivity under Robolectric. Each test launches the activity
 * fresh, types into views found through ViewIds and clicks buttons. It then polls with waitFor
 * until the expected fragment, toast, SMS code or started activity shows up. Login, registration
 * and password reset all go through logIn or the SMS code sheet. Results are checked against the
 * preferences store and the backend's guards table. The helpers share the splash field, so they
 * only work after launch has run.
 */
package ca.lantarix.b2b.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.guard.ui.home.HomeActivity;
import ca.lantarix.b2b.guard.ui.launcher.SplashActivity;
import ca.lantarix.b2b.guard.ui.login.ForgotPasswordFragment;
import ca.lantarix.b2b.guard.ui.login.RegisterFragment;
import ca.lantarix.b2b.guard.util.otp.OtpBottomSheet;
import ca.lantarix.b2b.guard.web.WebPageFragment;

import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class SignInTest extends AppTestSupport {
    private SplashActivity splash;

    @Before
    public void launch() {
        // setup() carries the activity through create, start and resume. Draining the main looper
        // afterwards runs any fragment transactions posted during startup before a test looks for
        // views.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Searches the activity's whole view tree, so one id such as etMobileNumber resolves on
     * whichever screen currently holds it, login or register.
     */
    private View view(int id) {
        return splash.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private Fragment shown() {
        // Whatever fragment sits in flContainer tells the tests which screen is up: login,
        // register or forgot password.
        return splash.getSupportFragmentManager().findFragmentById(ViewIds.flContainer);
    }

    private OtpBottomSheet otpSheet(Fragment host) {
        // The sheet lives in the host's child fragment manager, not the activity's, so it is
        // looked up there by tag. Waiting first avoids casting a null.
        waitFor("SMS code sheet", () -> host.getChildFragmentManager().findFragmentByTag("OTPVerificationBottomSheetFragment") != null);
        OtpBottomSheet sheet = (OtpBottomSheet) host.getChildFragmentManager().findFragmentByTag("OTPVerificationBottomSheetFragment");
        // Passes once a code has been recorded for either test number. Callers then read that code
        // back with lastCodeSentTo and type it in.
        waitFor("SMS sent", () -> PhoneAuthProvider.lastCodeSentTo("+27821234567") != null
                || PhoneAuthProvider.lastCodeSentTo("+27829998888") != null);
        return sheet;
    }

    private void verify(OtpBottomSheet sheet, String code) {
        ((EditText) sheet.requireView().findViewById(ViewIds.tietOTP)).setText(code);
        sheet.requireView().findViewById(ViewIds.btVerify).performClick();
    }

    private Intent waitForStarted(Class<?> activity) {
        // A one-element array lets the lambda store the match, since a local captured by a lambda
        // must be effectively final.
        Intent[] started = new Intent[1];
        waitFor(activity.getSimpleName(), () -> {
            // Each poll takes the next started intent off the queue, so intents for other
            // activities are consumed and skipped until one names the wanted class.
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(activity.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private void logIn(String mobile, String password) {
        type(ViewIds.etMobileNumber, mobile);
        type(ViewIds.etPassword, password);
        // Tapping tbPassword toggles visibility. Masking the input type with TYPE_MASK_CLASS
        // checks that the field's class is now plain text.
        view(ViewIds.tbPassword).performClick();
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, ((EditText) view(ViewIds.etPassword)).getInputType() & android.text.InputType.TYPE_MASK_CLASS);
        ((android.widget.CheckBox) view(ViewIds.cbAgreeTnCAndPolicy)).setChecked(true);
        // The terms box is ticked every time, so this helper never trips the terms check.
        // logInRefusesBadInput unticks it by hand to reach that error.
        view(ViewIds.btLogin).performClick();
    }

    /** The clear button shows once a password is typed, empties it and hides again. */
    private void clearPassword() {
        type(ViewIds.etPassword, "typed");
        assertEquals(View.VISIBLE, view(ViewIds.flClearPasswordBtn).getVisibility());
        view(ViewIds.flClearPasswordBtn).performClick();
        assertEquals("", ((EditText) view(ViewIds.etPassword)).getText().toString());
        assertEquals(View.GONE, view(ViewIds.flClearPasswordBtn).getVisibility());
    }

    @Test
    public void logInOpensHomeWithTheSavedProfile() {
        clearPassword();
        logIn("0821234567", "secret1");
        Intent home = waitForStarted(HomeActivity.class);
        // A default of -1 makes a missing "target" extra fail rather than pass as 0.
        assertEquals(0, home.getIntExtra("target", -1));
        assertEquals("1", App.getInstance().getPreferencesStore().getGuardId());
        assertEquals("directions-key", App.getInstance().getPreferencesStore().getKey());
        assertTrue(App.getInstance().getPreferencesStore().isSiteManagementEnabled());
        assertFalse(App.getInstance().getPreferencesStore().getFcmToken().isEmpty());
    }

    @Test
    public void logInRefusesBadInput() {
        // Each case trips one rule in turn: an empty mobile number, a too-short password, an
        // unticked terms box, and finally well-formed input the backend rejects. After all of them
        // no guard id may be stored.
        logIn("", "secret1");
        waitForToast(splash.getString(StringResources.msg_enter_mobile_number));
        logIn("821234567", "abc");
        waitForToast(splash.getString(StringResources.msg_invalid_password));
        type(ViewIds.etPassword, "secret1");
        ((android.widget.CheckBox) view(ViewIds.cbAgreeTnCAndPolicy)).setChecked(false);
        view(ViewIds.btLogin).performClick();
        waitForToast(splash.getString(StringResources.msg_accept_tnc_and_policy));
        logIn("821234567", "wrong-password");
        waitForToast("Invalid mobile number or password.");
        assertFalse(App.getInstance().getPreferencesStore().hasGuardId());
    }

    /**
     * Opens the register screen from login and submits a filled form. It returns the register
     * fragment because that fragment hosts the SMS sheet, and the account is only made once the
     * code is verified.
     */
    private RegisterFragment openRegister() {
        view(ViewIds.btCreateOne).performClick();
        waitFor("register screen", () -> shown() instanceof RegisterFragment);
        clearPassword();
        type(ViewIds.etFullName, "Nomsa Khumalo");
        type(ViewIds.etEmailAddress, "nomsa@guard.test");
        type(ViewIds.etMobileNumber, "829998888");
        type(ViewIds.etPassword, "secret9");
        ((android.widget.CheckBox) view(ViewIds.cbAgreeTnC)).setChecked(true);
        view(ViewIds.btSignUp).performClick();
        return (RegisterFragment) shown();
    }

    @Test
    public void registerCreatesTheAccountAfterTheSmsCode() {
        RegisterFragment register = openRegister();
        OtpBottomSheet sheet = otpSheet(register);
        // Before the code is entered the guards table still holds its two rows, so submitting the
        // form alone creates nothing. The new guard then lands at index 2.
        assertEquals(2, backend.table("guards").size());
        verify(sheet, PhoneAuthProvider.lastCodeSentTo("+27829998888"));
        waitForStarted(HomeActivity.class);
        assertEquals("Nomsa Khumalo", backend.table("guards").get(2).get("fname"));
        assertEquals(backend.table("guards").get(2).get("guard_id"), App.getInstance().getPreferencesStore().getGuardId());
    }

    @Test
    public void registerRefusesAWrongSmsCode() {
        RegisterFragment register = openRegister();
        OtpBottomSheet sheet = otpSheet(register);
        String code = PhoneAuthProvider.lastCodeSentTo("+27829998888");
        // Picks a code sure to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        verify(sheet, code.equals("000000") ? "111111" : "000000");
        waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("invalid"));
        // The row count stays at two and no guard id is saved, so a refused code must leave no
        // account behind.
        assertEquals(2, backend.table("guards").size());
        assertFalse(App.getInstance().getPreferencesStore().hasGuardId());
    }

    @Test
    public void forgotPasswordSetsANewPassword() {
        view(ViewIds.btForgotPassword).performClick();
        waitFor("forgot password screen", () -> shown() instanceof ForgotPasswordFragment);
        Fragment forgot = shown();
        type(ViewIds.etMobileNumber, "0821234567");
        view(ViewIds.btSubmit).performClick();
        // The number typed as 0821234567 is expected to reach the same +27821234567 that logIn's
        // 821234567 signs in with.
        verify(otpSheet(forgot), PhoneAuthProvider.lastCodeSentTo("+27821234567"));
        waitFor("new password fields", () -> view(ViewIds.elNewPassword).isShown());
        // The mismatched pair newpass1 and newpass2 must be refused with the confirm-password
        // message before the matching pair is accepted.
        type(ViewIds.etNewPassword, "newpass1");
        type(ViewIds.etConfirmPassword, "newpass2");
        view(ViewIds.btSubmit).performClick();
        waitForToast(splash.getString(StringResources.msg_invalid_confirm_password));
        type(ViewIds.etConfirmPassword, "newpass1");
        view(ViewIds.btSubmit).performClick();
        waitFor("back to login", () -> view(ViewIds.btLogin) != null && view(ViewIds.btLogin).isShown());
        // The old password secret1 must now fail and newpass1 must succeed, which shows the reset
        // reached the backend.
        logIn("821234567", "secret1");
        waitForToast("Invalid mobile number or password.");
        logIn("821234567", "newpass1");
        waitForStarted(HomeActivity.class);
    }

    @Test
    public void dialCodePickerListsFiltersAndPicks() {
        view(ViewIds.btDialCode).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(ViewIds.recyclerView);
        // Advances the main looper by 300 ms so any delayed work that fills the list has run. More
        // than 200 entries means the full country list is present.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(list.getAdapter().getItemCount() > 200);
        ((androidx.appcompat.widget.SearchView) picker.findViewById(ViewIds.searchView)).setQuery("cana", false);
        waitFor("filtered list", () -> list.getAdapter().getItemCount() == 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // RecyclerView creates no child views until measured and laid out, so getChildAt(0) needs
        // this explicit pass over a 1000 by 2000 area.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView canada = list.getChildAt(0).findViewById(ViewIds.tvName);
        assertEquals("Canada (+1)", canada.getText().toString());
        list.getChildAt(0).performClick();
        assertEquals("+1", ((TextView) view(ViewIds.btDialCode)).getText().toString());
    }

    @Test
    public void termsAndPolicyLinksOpenTheirPages() throws Exception {
        TextView links = (TextView) view(ViewIds.tvTncAndPolicy);
        // The spans come back in text order: the first opens the terms page and the second the
        // privacy policy.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        spans[0].onClick(links);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebPageFragment page = (WebPageFragment) splash.getSupportFragmentManager().findFragmentByTag("WebPageFragment");
        assertEquals(splash.getString(StringResources.label_tnc),
                ((TextView) page.requireView().findViewById(ViewIds.tvCustomToolbar)).getText().toString());
        String url = shadowOf((android.webkit.WebView) page.requireView().findViewById(ViewIds.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("page/term"));
        // Fetches the loaded url itself, so the test needs that address reachable. The \A
        // delimiter makes the Scanner return the whole stream as one token.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("Terms and conditions"));
        }
        // Dismissing the first page and draining the looper ensures the later lookup by tag finds
        // the new policy page, not the old one.
        page.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        spans[1].onClick(links);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page = (WebPageFragment) splash.getSupportFragmentManager().findFragmentByTag("WebPageFragment");
        assertTrue(shadowOf((android.webkit.WebView) page.requireView().findViewById(ViewIds.webView)).getLastLoadedUrl().contains("page/policy"));
    }
}
