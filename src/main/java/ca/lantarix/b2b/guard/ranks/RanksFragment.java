/*
 * Shows, in a dialog, the guard's name, phone number and avatar from stored preferences above a
 * read-only list of ranks fetched for the current user. Views are looked up in onViewCreated. They
 * are wired up, and the rank request started, in onActivityCreated, which follows it. The guard
 * details are bound again on every onStart, so they match the current preferences. The rank list
 * is filled in place and the adapter is then notified; the spinner is shown before the request and
 * hidden on success.
 */
package ca.lantarix.b2b.guard.ranks;


import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.lantarix.b2b.guard.DrawableIds;
import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.ui.BaseDialog;
import ca.lantarix.b2b.guard.base.response.ResponseCallback;
import ca.lantarix.b2b.guard.api.GuardRepository;
import ca.lantarix.b2b.guard.profile.model.Rank;
import ca.lantarix.b2b.guard.storage.PreferencesStore;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.ImageLoader;
import ca.lantarix.b2b.guard.helper.ListUtils;
import ca.lantarix.b2b.guard.ranks.adapter.RankAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RanksFragment extends BaseDialog
{
    /**
     * Also passed to showIfAbsent as the fragment's tag.
     */
    public static final String TAG = RanksFragment.class.getSimpleName();
    /**
     * The adapter holds this same list, so ListUtils.replaceAll refreshes its contents without
     * creating a new adapter.
     */
    private final List<Rank> ranks = new ArrayList<>();
    private final RankAdapter adapter = new RankAdapter(ranks);
    private final GuardRepository repository = new GuardRepository();

    private CircleImageView avatarView;
    private ImageButton      backButton;
    private ContentLoadingProgressBar progressBar;
    private RecyclerView     ranksView;
    private TextView         nameView;
    private TextView         phoneView;

    public static void show(FragmentManager fragmentManager) {
        showIfAbsent(new RanksFragment(), fragmentManager, TAG);
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_guard_ranks;
    }

    @Override
    protected int getStyleRes() {
        return 0;
    }

    @Override
    protected int getAnimationRes() {
        return 0;
    }

    private void bindGuard() {
        final PreferencesStore preferences = getPrefs();
        nameView.setText(preferences.getFullName());
        phoneView.setText(preferences.getMobileNumber());
        ImageLoader.loadUrlImage(avatarView, preferences.getAvatar(), DrawableIds.ic_user_avatar_placeholder);
    }

    private void loadRanks() {
        // When offline, only the internet error is shown; no spinner and no request.
        if (isOffline()) {
            showInternetError();
        }
        else {
            showLoading();
            repository.fetchRankList(getUserId(), new ResponseCallback<List<Rank>>() {
                @Override
                public void onResult(boolean success, boolean hasMsg, String message) {
                    // Results other than plain success are passed to the base class's
                    // handleResult.
                    handleResult(success, hasMsg, message);
                }

                @Override
                public void onSuccess(List<Rank> response) {
                    ListUtils.replaceAll(ranks, response);
                    AppHelper.runSafely(TAG, adapter::notifyDataSetChanged);
                    onPrepare();
                }
            });
        }
    }

    @Override
    protected void onPrepare() {
        AppHelper.runSafely(TAG, progressBar::hide);
    }

    /**
     * Hides the keyboard before the dialog closes; the back button also comes through here.
     */
    @Override
    protected void onBackRequested() {
        AppHelper.hideDialogKeyboard(getContext(), getDialog());
        dismiss();
    }

    protected void showLoading() {
        AppHelper.runSafely(TAG, progressBar::show);
    }

    /**
     * The list is taken out of nested scrolling with its parent, and the spinner starts hidden
     * until loadRanks shows it.
     */
    private void setupViews() {
        backButton.setOnClickListener(v -> onBackRequested());
        ranksView.setAdapter(adapter);
        ViewCompat.setNestedScrollingEnabled(ranksView, false);
        onPrepare();
    }

    /**
     * Runs after onViewCreated, so the view fields are already set when setupViews uses them.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setupViews();
        loadRanks();
    }

    @Override
    public void onStart() {
        super.onStart();
        bindGuard();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        backButton     = view.findViewById(ViewIds.ibtBack);
        avatarView     = view.findViewById(ViewIds.civAvatar);
        nameView       = view.findViewById(ViewIds.tvGuardName);
        phoneView      = view.findViewById(ViewIds.tvCompleteMobileNumber);
        ranksView      = view.findViewById(ViewIds.rvGuardRanks);
        progressBar    = view.findViewById(ViewIds.progressBar);
    }
}
