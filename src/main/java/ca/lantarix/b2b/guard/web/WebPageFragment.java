/*
 * Full-screen dialog that loads one URL into an AdvancedWebView, with a title bar, a back button,
 * and an error view that has a retry button. The arguments from createArguments carry the URL and
 * an optional title. onViewCreated binds the views, and onActivityCreated reads the arguments,
 * wires the listeners and starts the load. Page callbacks from the web view show and hide the
 * progress bar. A page error swaps the web view for the error layout until retry swaps it back,
 * and lifecycle events are passed on to the web view.
 */
package ca.lantarix.b2b.guard.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.ui.BaseDialog;
import ca.lantarix.b2b.guard.ui.DebouncedVisibility;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.StringUtils;

import im.delight.android.webview.AdvancedWebView;

public class WebPageFragment extends BaseDialog implements AdvancedWebView.Listener {

    private static final String TAG = WebPageFragment.class.getSimpleName();

    private AdvancedWebView webView;
    private TextView titleView;
    private ContentLoadingProgressBar progressBar;
    private ImageButton backButton;
    private View retryButton;

    private DebouncedVisibility errorViewVisibility;
    private DebouncedVisibility webViewVisibility;

    /**
     * These keys must match the ones read in onActivityCreated: web_url and TITLE.
     */
    public static Bundle createArguments(String webUrl, String title) {
        Bundle args = new Bundle();
        args.putString("web_url", webUrl);
        args.putString("TITLE", title);
        return args;
    }

    public static void show(final FragmentManager fragmentManager, Bundle args) {
        WebPageFragment dialog = new WebPageFragment();
        dialog.setArguments(args);
        showIfAbsent(dialog, fragmentManager, TAG);
    }

    @Override
    protected int getStyleRes() {
        return 0;
    }

    @Override
    protected int getAnimationRes() {
        return 0;
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_web_page;
    }

    @Override
    protected void onPrepare() {
        AppHelper.runSafely(TAG, progressBar::hide);
    }

    @Override
    protected void onBackRequested() {
        AppHelper.hideDialogKeyboard(getContext(), getDialog());
        // Dismisses only when webView.onBackPressed() returns true; a false result leaves the
        // dialog open on the web view.
        if (webView.onBackPressed()) {
            dismiss();
        }
    }

    protected void showProgress() {
        AppHelper.runSafely(TAG, progressBar::show);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Stops the spinner first, then hides the web view and shows the error layout through
        // their DebouncedVisibility wrappers.
        onPrepare();
        AppHelper.runSafely(TAG, () -> {
            webViewVisibility.hide();
            errorViewVisibility.show();
        });
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        showProgress();
    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageFinished(String url) {
        onPrepare();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = getArgs().getString("TITLE");
        // A blank title hides the title view entirely instead of leaving an empty bar.
        if (StringUtils.isBlank(title)) {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        backButton.setOnClickListener(view -> onBackRequested());
        webView.setListener(getActivity(), this);
        showProgress();
        // A missing URL becomes an empty string before it is loaded.
        String webUrl = StringUtils.nullToEmpty(getArgs().getString("web_url"));
        webView.loadUrl(webUrl);
        // Retry stops any load in progress and drops the cache and history before reloading. It
        // then hides the error view and shows the web view again.
        retryButton.setOnClickListener(view -> {
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            errorViewVisibility.hide();
            webView.reload();
            webViewVisibility.show();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        webView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        webView.onDestroy();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // webViewVisibility is assigned in onViewCreated right after webView, so a null value
        // means the views were never bound.
        if (webViewVisibility != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(ViewIds.webView);
        titleView = view.findViewById(ViewIds.tvCustomToolbar);
        progressBar = view.findViewById(ViewIds.progressBar);
        backButton = view.findViewById(ViewIds.ibtBack);
        retryButton = view.findViewById(ViewIds.btRetry);

        // Both wrappers are built with the same 500 ms value.
        errorViewVisibility = new DebouncedVisibility(view.findViewById(ViewIds.webPageErrorLayout), 500L);
        webViewVisibility = new DebouncedVisibility(webView, 500L);
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }
}
