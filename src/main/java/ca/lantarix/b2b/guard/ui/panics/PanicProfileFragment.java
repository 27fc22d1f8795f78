/*
 * Shows the details of one panic alert, passed in through the fragment arguments, and offers call,
 * chat, tracking and back actions for it. onViewCreated binds the views first, and
 * onActivityCreated then reads the alert and fills the views, so the alert is set before any
 * handler can use it. Outcomes go to the host activity through ResultListener: back reports false,
 * and an OK result from the tracking dialog reports true. Dialing needs CALL_PHONE; when it is
 * missing, a permission request with code 1 is made, and onRequestPermissionsResult re-checks the
 * permission and dials.
 */
package ca.lantarix.b2b.guard.ui.panics;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.guard.DrawableIds;
import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.ui.BaseFragment;
import ca.lantarix.b2b.guard.panic.model.PanicAlert;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class PanicProfileFragment extends BaseFragment {
    public static final String TAG = PanicProfileFragment.class.getSimpleName();
    /**
     * Null until onActivityCreated reads it from the arguments; every click handler relies on it
     * being set by then.
     */
    private PanicAlert panicRequest;
    /**
     * Set only when the host context implements ResultListener; otherwise back and tracking
     * results are silently dropped.
     */
    private ResultListener listener;
    private ContentLoadingProgressBar progressBar;
    private CircleImageView avatar;
    private ImageView callButton, chatButton;
    private TextView fullName, gender, dialCode, mobileNumber, emailAddress, address, country;
    private ImageButton backButton, trackingButton;
    private TextView toolbarTitle;

    @NonNull
    public static Bundle buildArguments(@NonNull PanicAlert request) {
        final Bundle bundle = new Bundle();
        // This key must match the one read in onActivityCreated; it differs from the
        // "panic_request" key used by PanicTrackingFragment.
        bundle.putParcelable("panic_request_obj", request);
        return bundle;
    }

    public static Fragment newInstance(@NonNull Bundle arguments) {
        final Fragment fragment = new PanicProfileFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @SuppressLint("MissingPermission")
    private void callPanicNumber() {
        if (getContext() == null) return;
        // Permission is checked at tap time; if it is denied, request code 1 routes the user's
        // answer to onRequestPermissionsResult, which dials once it is granted.
        boolean isPermissionGranted = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        if (isPermissionGranted)
            AppHelper.callPhone(getContext(), panicRequest.getMobile());
        else
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
    }

    private void openContactDialog() {
        // Opens the chat as a child dialog, keyed by the alert's client id, with the mobile
        // number, first name and picture for display.
        ChatFragment.showChat(getChildFragmentManager(), ChatFragment.createArguments(
                panicRequest.getClientId(),
                panicRequest.getMobile(),
                panicRequest.getFirstName(),
                panicRequest.getCoverPicture()));

    }

    /**
     * Populates views with values
     */
    private void populateViews() {
        // Hides the loading indicator, since the data is already in the arguments and nothing is
        // fetched.
        onPrepare();
        // The toolbar and the full-name field both show only the first name.
        toolbarTitle.setText(panicRequest.getFirstName());
        fullName.setText(panicRequest.getFirstName());
        gender.setText(panicRequest.getGender());
        dialCode.setText(panicRequest.getMobileCode());
        mobileNumber.setText(panicRequest.getMobile());
        emailAddress.setText(panicRequest.getEmail());
        address.setText(panicRequest.getPanicAddress());
        country.setText(panicRequest.getCountry());

        ImageLoader.loadUrlImage(avatar, panicRequest.getCoverPicture(), DrawableIds.ic_user_avatar_placeholder);

        //--- Set basic actions
        backButton.setOnClickListener(v -> {
            // Back never closes the fragment itself; it only reports false to the host, if one is
            // attached.
            if (listener != null)
                listener.onResult(false);
        });
        callButton.setOnClickListener(v -> callPanicNumber());
        chatButton.setOnClickListener(v -> openContactDialog());
        trackingButton.setOnClickListener(v -> {
            Bundle arguments = PanicTrackingFragment.buildArguments(panicRequest);
            // This fragment is the target, with request code 2, so the dialog's result comes back
            // to onActivityResult below.
            PanicTrackingFragment.showTrackingDialog(this, getFragmentManager(), arguments, 2);
        });
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_panic_profile;
    }

    @Override
    protected void onPrepare() {
        AppHelper.runSafely(TAG, progressBar::hide);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onViewCreated has already run at this point, so populateViews finds all views bound.
        panicRequest = getArgs().getParcelable("panic_request_obj");
        populateViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 2, from the tracking dialog, is handled, and only RESULT_OK forwards true;
        // cancellations are ignored.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && (listener != null))
                listener.onResult(true);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ResultListener) {
            this.listener = (ResultListener) context;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is re-checked through ContextCompat rather than by reading grantResults;
        // a denial simply ends here without dialing.
        if (requestCode != 1) return;
        //--- Handle incoming result from permission request
        if (getContext() == null) return;
        boolean isPermissionGranted = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        if (isPermissionGranted)
            AppHelper.callPhone(getContext(), panicRequest.getMobile());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view used by populateViews must be looked up here, or its setText or click wiring
        // would hit null.
        toolbarTitle = view.findViewById(ViewIds.tvCustomToolbar);
        backButton = view.findViewById(ViewIds.ibtBack);
        progressBar = view.findViewById(ViewIds.progressBar);
        avatar = view.findViewById(ViewIds.civAvatar);
        callButton = view.findViewById(ViewIds.ivCallPanicBtn);
        chatButton = view.findViewById(ViewIds.ivChatBtn);
        fullName = view.findViewById(ViewIds.tvFullName);
        gender = view.findViewById(ViewIds.tvGender);
        dialCode = view.findViewById(ViewIds.tvDialCode);
        mobileNumber = view.findViewById(ViewIds.tvMobileNumber);
        emailAddress = view.findViewById(ViewIds.tvEmailAddress);
        address = view.findViewById(ViewIds.tvAddress);
        country = view.findViewById(ViewIds.tvCountry);
        trackingButton = view.findViewById(ViewIds.ibtPanicTracking);
    }
}
