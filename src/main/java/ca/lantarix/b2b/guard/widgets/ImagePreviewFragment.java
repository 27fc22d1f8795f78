/*
 * Full-screen dialog that shows one image from a URL in a zoomable PhotoView and lets the user
 * save it through the system DownloadManager. onViewCreated binds the views. onActivityCreated
 * reads the URL and optional title, turns zoom off, hides the download button and starts the Glide
 * load. When the image is ready, zoom and the download button are enabled and the placeholder is
 * hidden, while a failed load only stops the spinner. Saving asks for storage permission first,
 * and the permission result with request code 1 retries the download.
 */
package ca.lantarix.b2b.guard.widgets;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.ui.BaseDialog;
import ca.lantarix.b2b.guard.helper.AppHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

public class ImagePreviewFragment extends BaseDialog {

    private static final String TAG = ImagePreviewFragment.class.getSimpleName();

    private PhotoView imageView;
    private ContentLoadingProgressBar progressBar;
    private ImageButton downloadButton;
    private ImageButton backButton;
    private String imageUrl;
    private TextView titleView;
    private ImageView placeholderView;

    public static Bundle createArguments(String imageFileUrl) {
        Bundle args = new Bundle();
        args.putString("image_url", imageFileUrl);
        return args;
    }

    /**
     * The message starts as the generic error and changes to 'downloading' only when the request
     * is queued. With no context or no connection, the internet error is shown instead.
     */
    private void downloadImage() {
        int messageRes = StringResources.msg_something_went_wrong;
        if (getContext() != null && isConnected()) {
            DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            if (downloadManager != null && imageUrl != null) {
                AppHelper.enqueueDownload(downloadManager, imageUrl);
                messageRes = StringResources.msg_downloading_attachment;
            }
            showMessage(messageRes);
        } else {
            showInternetError();
        }
    }

    public static void show(final FragmentManager fragmentManager, Bundle args) {
        ImagePreviewFragment dialog = new ImagePreviewFragment();
        dialog.setArguments(args);
        showIfAbsent(dialog, fragmentManager, TAG);
    }

    /**
     * Unlike show, this builds its own arguments, including a title, and calls DialogFragment.show
     * directly instead of showIfAbsent.
     */
    public static void showWithTitle(final FragmentManager fm, String source, String title) {
        ImagePreviewFragment dialog = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putString("image_url", source);
        args.putString("title", title);
        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    private void loadImage() {
        // The request asks for the screen's full pixel width and height as the target size.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        showLoading();
        // The placeholder stays visible until onResourceReady hides it, so it remains after a
        // failed load.
        placeholderView.setVisibility(View.VISIBLE);

        com.bumptech.glide.RequestBuilder requestBuilder = Glide.with(imageView)
                .load(imageUrl)
                .apply(new RequestOptions().override(
                        metrics.widthPixels,
                        metrics.heightPixels));
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> h, boolean b) {
                onPrepare();
                // Returning false lets Glide go on with its normal failure handling; the download
                // button stays hidden.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable d, Object o, Target<Drawable> t, DataSource dataSource, boolean b) {
                // Download and zoom are offered only once this request's image is ready.
                AppHelper.runSafely(TAG, () -> {
                    downloadButton.setVisibility(View.VISIBLE);
                    imageView.setZoomable(true);
                    placeholderView.setVisibility(View.GONE);
                    onPrepare();
                });
                // Returning false lets Glide set the drawable into imageView itself.
                return false;
            }
        });
        // A preview at 10% of the target size loads first and is replaced when the full request
        // finishes.
        requestBuilder.thumbnail(0.10f);
        requestBuilder.into(imageView);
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
        return LayoutIds.fragment_image_preview;
    }

    @Override
    protected void onPrepare() {
        AppHelper.runSafely(TAG, progressBar::hide);
    }

    @Override
    protected void onBackRequested() {
        AppHelper.hideDialogKeyboard(getContext(), getDialog());
        dismiss();
    }

    protected void showLoading() {
        AppHelper.runSafely(TAG, progressBar::show);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing url falls back to an empty string, and a missing title falls back to the
        // attachment label.
        imageUrl = getArgs().getString("image_url", "");
        titleView.setText(getArgs().getString("title", getString(StringResources.label_attachment)));
        imageView.setZoomable(false);
        backButton.setOnClickListener(view -> dismiss());
        downloadButton.setVisibility(View.GONE);
        downloadButton.setOnClickListener(view -> {
            // Without storage permission, the click only requests it; request code 1 is matched in
            // onRequestPermissionsResult.
            if (AppHelper.hasStoragePermission(getContext())) {
                downloadImage();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        });
        loadImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission again rather than reading grantResults, so a denied request does
        // nothing.
        if (requestCode == 1 && AppHelper.hasStoragePermission(getContext()))
            downloadImage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        downloadButton = view.findViewById(ViewIds.ibtDownload);
        backButton = view.findViewById(ViewIds.ibtBack);
        imageView = view.findViewById(ViewIds.pvImagePreview);
        progressBar = view.findViewById(ViewIds.progressBar);
        titleView = view.findViewById(ViewIds.tvCustomToolbar);
        placeholderView = view.findViewById(ViewIds.ivPlaceHolder);
    }
}
