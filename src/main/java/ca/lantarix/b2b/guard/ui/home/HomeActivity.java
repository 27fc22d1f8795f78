package ca.lantarix.b2b.guard.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.response.ResponseCallback;
import ca.lantarix.b2b.guard.base.ui.BaseActivity;
import ca.lantarix.b2b.guard.flags.PendingPanicCountEvent;
import ca.lantarix.b2b.guard.api.GuardRepository;
import ca.lantarix.b2b.guard.network.api.location.GuardLocationRepository;
import ca.lantarix.b2b.guard.network.api.panic.PanicAlertManager;
import ca.lantarix.b2b.guard.panicalert.ui.PanicAlertNotificationsFragment;
import ca.lantarix.b2b.guard.profile.edit.EditProfileFragment;
import ca.lantarix.b2b.guard.widgets.ProgressDialogHelper;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.location.LocationUpdateService;
import ca.lantarix.b2b.guard.ui.launcher.SplashActivity;
import ca.lantarix.b2b.guard.util.AppUpdater;
import ca.lantarix.b2b.guard.ui.DebouncedVisibility;
import ca.lantarix.b2b.guard.ui.Schedulers;

import com.yinglan.alphatabs.AlphaTabsIndicator;

import org.greenrobot.eventbus.EventBus;

/**
 * Home screen with four tabs (0 dashboard, 1 chat, 2 routes, 3 account) that swap fragments in one
 * container. It also runs the location/unread poll, the panic alert manager and in-app updates.
 */
public class HomeActivity extends BaseActivity implements HomeHost {

    private static final String TAG = HomeActivity.class.getSimpleName();
    private static final int containerId = ViewIds.flContainer;
    private final GuardRepository authRepository = new GuardRepository();
    private final GuardLocationRepository locationRepository = new GuardLocationRepository();
    private final Schedulers.Scheduler refreshTimer = Schedulers.createMainScheduler();
    private PanicAlertManager panicAlertManager;
    private AlphaTabsIndicator tabsIndicator;
    private DebouncedVisibility indicatorAnimator;
    private ProgressDialogHelper progressDialog;
    private AppUpdater appUpdater;

    /**
     * Reselecting a tab whose fragment is already in the container keeps the existing fragment and
     * its state.
     */
    private void showAccountTab() {
        if (hasFragmentById(containerId, AccountFragment.class)) {
            return;
        }
        addFragment(containerId, AccountFragment.newInstance());
    }

    private void showChatTab() {
        if (hasFragmentById(containerId, ChatFragment.class)) {
            return;
        }
        addFragment(containerId, ChatFragment.newInstance());


    }

    private void showDashboardTab() {
        if (hasFragmentById(containerId, HomeFragment.class)) {
            return;
        }
        // Sticky, so HomeFragment receives the pending count even though it subscribes after this
        // post.
        EventBus.getDefault().postSticky(new PendingPanicCountEvent(panicAlertManager.getPendingCount()));
        addFragment(containerId, HomeFragment.newInstance());

    }

    /**
     * The routes tab does nothing unless site management is enabled. onCreate hides the tab in
     * that case.
     */
    private void showRoutesTab(Bundle arg) {
        if (!getPrefs().isSiteManagementEnabled()) {
            return;
        }

        // With no arguments, an existing RoutesFragment is kept. With arguments, a new instance is
        // always added, after queued fragment transactions have run.
        if (arg == null && hasFragmentById(containerId, RoutesFragment.class)) {
            return;
        } else if (arg != null) {
            FragmentManager fragmentMgr = this.getSupportFragmentManager();
            fragmentMgr.executePendingTransactions();
        }

        addFragment(containerId, RoutesFragment.newInstance(arg == null ? new Bundle() : arg));
    }

    /**
     * target extra: 1 chat, 2 routes with the intent extras, 3 dashboard plus profile editing, 4
     * dashboard plus panic alerts with the intent extras. 0 or any other value shows the
     * dashboard. Tab changes reach the fragments through the tab listener.
     */
    private void handleIntentTarget(Intent intent) {
        int target = intent.getIntExtra("target", 0);
        Bundle extras = intent.getExtras();
        switch (target) {
            default:
                tabsIndicator.setTabCurrenItem(0);
                break;
            case 4:
                tabsIndicator.setTabCurrenItem(0);
                PanicAlertNotificationsFragment.show(getSupportFragmentManager(), extras);
                break;
            case 3:
                tabsIndicator.setTabCurrenItem(0);
                EditProfileFragment.show(getSupportFragmentManager(),
                        EditProfileFragment.createArguments(true));
                break;
            case 2:
                showRoutesTab(extras);
                // Detached so that selecting tab 2 does not call showRoutesTab(null) on top of the
                // fragment just added with extras.
                tabsIndicator.setOnTabChangedListner(null);
                tabsIndicator.setTabCurrenItem(2);
                tabsIndicator.setOnTabChangedListner(this::onTabSelected); // reattach after switching the tab silently
                break;
            case 1:
                tabsIndicator.setTabCurrenItem(1);
                break;
        }
    }

    private void bindViews() {

        tabsIndicator = findViewById(ViewIds.atiHome);
        indicatorAnimator = new DebouncedVisibility(tabsIndicator, 256L);
        progressDialog = new ProgressDialogHelper(this);
    }

    private void onTabSelected(int position) {

        switch (position) {
            case 0:
                showDashboardTab();
                break;
            case 1:
                showChatTab();
                break;
            case 2:
                showRoutesTab(null);
                break;
            case 3:
                showAccountTab();
                break;
        }
    }

    /**
     * Connectivity is checked again because it may change while the confirmation dialog is open.
     * On success, preferences are cleared, location updates stop and the splash screen replaces
     * this one.
     */
    private void logout() {

        if (isOffline()) {
            showInternetError();
            return;
        }
        progressDialog.show();
        authRepository.logout(getGuardId(), getToken(), new ResponseCallback<String>() {
            @Override
            public void onResult(boolean success, boolean hasMsg, String message) {
                handleResult(success, hasMsg, message);
            }

            @Override
            public void onSuccess(String message) {
                AppHelper.runSafely(TAG, () -> {
                    progressDialog.dismiss();
                    getPrefs().clearAll();
                    LocationUpdateService.postStopEvent();
                    Intent loginActivity = new Intent(HomeActivity.this, SplashActivity.class);
                    startActivity(loginActivity);
                    finish();
                });
            }
        });
    }

    /**
     * Sends the stored location and receives the unread count shown on the chat tab badge.
     */
    private void refreshStats() {

        // polls again 4 seconds after every answer, successful or not
        locationRepository.sendLocation(getGuardId(), getPrefs().getCurrentLat(), getPrefs().getCurrentLng(),
                getPrefs().getCurrentAddress(), new ResponseCallback<Integer>() {
                    @Override
                    public void onResult(boolean success, boolean hasMsg, String message) {
                        refreshTimer.scheduleDelayed(HomeActivity.this::refreshStats, 4000L);
                    }

                    @Override
                    public void onSuccess(Integer unreadCount) {
                        try {
                            // The badge shows zero while the control room tab is current.
                            if (tabsIndicator.getCurrentItemView().getId() == ViewIds.atvControlRoom) {
                                tabsIndicator.getTabView(1).showNumber(0);
                            } else {
                                tabsIndicator.getTabView(1).showNumber(unreadCount);
                            }
                        } catch (Exception e) {
                            // badge update failures are ignored
                        }
                        refreshTimer.scheduleDelayed(HomeActivity.this::refreshStats, 4000L);
                    }
                });
    }

    private void setupTabListener() {
        tabsIndicator.setOnTabChangedListner(this::onTabSelected);
    }

    public static void start(Context context, int target) {

        Intent starter = new Intent(context, HomeActivity.class);
        starter.putExtra("target", target);
        context.startActivity(starter);
    }

    /**
     * The bundle's entries are merged into the intent extras. Targets 2 and 4 pass them on to
     * their fragments.
     */
    public static void start(Context context, int target, Bundle bundle) {

        Intent starter = new Intent(context, HomeActivity.class);
        starter.putExtra("target", target);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(StringResources.msg_exit_app);
        // Not cancelable, so the user must answer yes or no.
        builder.setCancelable(false);
        builder.setPositiveButton(StringResources.label_yes, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        builder.setNegativeButton(StringResources.label_no, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    @Override
    public void onLogout() {
        // Checked before confirming so an offline user is not asked to confirm a logout that
        // cannot run.
        if (isOffline()) {
            showInternetError();
            return;
        }
        AppHelper.showConfirmDialog(
                this, StringResources.label_logout_confirmation, StringResources.label_yes, StringResources.label_no,
                this::logout, null);
    }

    @Override
    public void showPanicAlerts() {
        Bundle extras = PanicAlertNotificationsFragment.buildArguments(panicAlertManager.getAllAlerts());
        PanicAlertNotificationsFragment.show(getSupportFragmentManager(), extras);
    }

    @Override
    public void refreshPanicAlerts() {
        Bundle extras = PanicAlertNotificationsFragment.buildArguments(panicAlertManager.getAllAlerts());
        PanicAlertNotificationsFragment.updateExisting(getSupportFragmentManager(), extras);
    }

    @Override
    public void onKeyboardStateChanged(boolean visible) {
        AppHelper.runSafely(TAG, () -> {

            if (visible) { indicatorAnimator.hide();} else { indicatorAnimator.show();}
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (appUpdater != null) {
            appUpdater.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {

        // While a RoutesFragment is shown without its map, back is consumed here and does nothing.
        RoutesFragment routesFragment = findFragmentById(containerId, RoutesFragment.class);
        if (routesFragment != null && !routesFragment.isMapShown()) {
            return;
        }

        // Back from any other tab returns to the dashboard. Only on the dashboard does it offer to
        // exit. super is never called, so back never closes the screen directly.
        if (!hasFragmentById(containerId, HomeFragment.class)) {
            tabsIndicator.setTabCurrenItem(0);
        } else {
            showExitDialog();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition is set before super.onCreate.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_home);
        // Must exist before handleIntentTarget, because selecting tab 0 calls showDashboardTab,
        // which reads the pending count from it.
        panicAlertManager = new PanicAlertManager(getGuardId());
        appUpdater = new AppUpdater(this);
        bindViews();
        // The listener is attached before handleIntentTarget so that setting the initial tab adds
        // its fragment.
        setupTabListener();


        handleIntentTarget(getIntent());
        appUpdater.startUpdateIfAvailable();
        // The routes tab is visible only with site management, matching the guard in
        // showRoutesTab.
        tabsIndicator.getTabView(2).setVisibility(getPrefs().isSiteManagementEnabled() ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also stopped in onStop; the manager runs between onStart and onStop.
        panicAlertManager.stop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reaching this running instance is routed the same way as the launching
        // intent.
        handleIntentTarget(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshTimer.stop();
    }

    @Override
    protected void onPrepare() {
        AppHelper.runSafely(TAG, () -> progressDialog.dismiss());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the location permission request made in onStart.
        if (requestCode == 1) {
            if (AppHelper.hasLocationPermissions(this)) {
                LocationUpdateService.start(this);
            } else {
                showMessage(StringResources.msg_permission_denied);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The poll starts on each resume and is stopped in onPause.
        refreshTimer.schedule(this::refreshStats);
        appUpdater.resumeUpdateInProgress();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location updates start only with permission. Otherwise the request result is handled in
        // onRequestPermissionsResult.
        if (AppHelper.hasLocationPermissions(this)) {
            LocationUpdateService.start(this);
        } else {
            AppHelper.requestLocationPermissions(this, 1);
        }
        panicAlertManager.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        panicAlertManager.stop();
    }
}
