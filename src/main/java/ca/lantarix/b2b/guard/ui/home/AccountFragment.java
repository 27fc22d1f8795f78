/*
 * Shows the signed-in guard's name, phone number and avatar, with buttons that open profile, rank,
 * vehicle, pending and accepted request, and privacy policy screens as child fragments.
 * onViewCreated looks up the views, and onActivityCreated then wires the buttons, so the fields
 * are set before any listener uses them. The profile header is read from PreferencesStore on every
 * onStart and again whenever a ProfileChangedEvent arrives. EventBus registration is tied to
 * onResume and onPause, so events reach this fragment only while it is resumed. Logout is passed
 * on to the host activity when it implements HomeHost.
 */
package ca.lantarix.b2b.guard.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.guard.DrawableIds;
import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.ui.BaseFragment;
import ca.lantarix.b2b.guard.flags.ProfileChangedEvent;
import ca.lantarix.b2b.guard.network.PageUrls;
import ca.lantarix.b2b.guard.storage.PreferencesStore;
import ca.lantarix.b2b.guard.web.WebPageFragment;
import ca.lantarix.b2b.guard.profile.edit.EditProfileFragment;
import ca.lantarix.b2b.guard.ranks.RanksFragment;
import ca.lantarix.b2b.guard.vehicle.details.VehicleDetailsFragment;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.ImageLoader;
import ca.lantarix.b2b.guard.ui.panics.pending.PendingRequestsFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AccountFragment extends BaseFragment {
    public static final String TAG = AccountFragment.class.getSimpleName();
    private HomeHost listener;
    private ImageButton logoutButton;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView phoneView;
    private Button profileButton;
    private Button rankButton;
    private Button vehicleButton;
    private Button pendingButton;
    private Button acceptedButton;
    private Button privacyButton;
    private ContentLoadingProgressBar progressBar;

    public static Fragment newInstance() {
        return new AccountFragment();
    }

    /**
     * Every navigation button checks isConnected() first and shows the internet error if it fails.
     * Screens open through getChildFragmentManager, so they are nested inside this fragment rather
     * than in the activity's own stack.
     */
    private void bindClickListeners() {

        // Hides the content-loading bar as soon as the screen is wired, so it never stays visible
        // here.
        onPrepare();

        profileButton.setOnClickListener(v -> {
            Bundle args = EditProfileFragment.createArguments(false);
            if (isConnected()) {
                EditProfileFragment.show(getChildFragmentManager(), args);
            } else {
                showInternetError();
            }
        });

        rankButton.setOnClickListener(v -> {
            if (isConnected()) {
                RanksFragment.show(getChildFragmentManager());
            } else {
                showInternetError();
            }
        });

        vehicleButton.setOnClickListener(v -> {
            if (isConnected()) {
                VehicleDetailsFragment.showVehicleDetails(getChildFragmentManager());
            } else {
                showInternetError();
            }
        });

        pendingButton.setOnClickListener(v -> {
            if (isConnected()) {
                PendingRequestsFragment.showPending(getChildFragmentManager());
            } else {
                showInternetError();
            }
        });
        acceptedButton.setOnClickListener(v -> {
            if (isConnected()) {
                PendingRequestsFragment.showAccepted(getChildFragmentManager());
            } else {
                showInternetError();
            }
        });
        privacyButton.setOnClickListener(v -> {
            // The generic web page fragment receives the policy URL and the localized title
            // together in one arguments bundle.
            Bundle args = WebPageFragment.createArguments(PageUrls.policyPageUrl(), getString(StringResources.label_privacy_policy));
            if (isConnected()) {
                WebPageFragment.show(getChildFragmentManager(), args);
            } else {
                showInternetError();
            }
        });

        logoutButton.setOnClickListener(v -> {
            // The listener is null when the host does not implement HomeHost, and in that case a
            // logout tap does nothing.
            if (listener != null) {
                listener.onLogout();
            }
        });
    }

    /**
     * Each call reads the latest stored name, mobile number and avatar URL. The placeholder
     * drawable is passed to ImageLoader for when the avatar cannot be shown.
     */
    private void refreshProfile() {
        PreferencesStore prefs = getPrefs();
        nameView.setText(prefs.getFullName());
        phoneView.setText(prefs.getMobileNumber());
        ImageLoader.loadUrlImage(avatarView, prefs.getAvatar(), DrawableIds.ic_user_avatar_placeholder);

    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_account;
    }

    @Override
    protected void onPrepare() {
        // Hiding goes through AppHelper.runSafely with TAG, the same wrapper the other view
        // updates in these screens use.
        AppHelper.runSafely(TAG, () -> progressBar.hide());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindClickListeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is captured only when it implements HomeHost. Otherwise listener stays null and
        // the logout button has no effect.
        if (context instanceof HomeHost) {
            listener = (HomeHost) context;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering in onPause pairs with registering in onResume, so each resume registers
        // exactly once and EventBus never sees a duplicate registration.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A refresh on every start picks up profile edits made while the fragment was paused,
        // since events posted then are not delivered.
        refreshProfile();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logoutButton = view.findViewById(ViewIds.ibtLogout);
        avatarView = view.findViewById(ViewIds.civAvatar);
        nameView = view.findViewById(ViewIds.tvGuardName);
        phoneView = view.findViewById(ViewIds.tvCompleteMobileNumber);
        profileButton = view.findViewById(ViewIds.btGuardProfile);
        rankButton = view.findViewById(ViewIds.btGuardRank);
        vehicleButton = view.findViewById(ViewIds.btResponseVehicleDetails);
        pendingButton = view.findViewById(ViewIds.btPendingPanicRequests);
        acceptedButton = view.findViewById(ViewIds.btAcceptedPanicRequests);
        privacyButton = view.findViewById(ViewIds.btPrivacyPolicy);
        // These lookups must finish before onActivityCreated, where bindClickListeners, and
        // onStart, where refreshProfile, dereference the fields.
        progressBar = view.findViewById(ViewIds.progressBar);
    }

    @Subscribe
    public void refreshProfileEvent(ProfileChangedEvent event) {
        refreshProfile();

    }


}
