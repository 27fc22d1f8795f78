/*
 * Hosts the guard's chat with the control room: it fetches the control-room contact, fills a
 * header with its picture, phone number and call button, and loads the chat page for this user and
 * control room into a WebView. Page script calls back through a JavaScript bridge named "Android",
 * which opens an attachment dialog or an image preview. A gallery pick or camera shot returns
 * through onActivityResult, is queued on actionQueue, compressed and uploaded, with the progress
 * bar shown meanwhile and hidden by onPrepare. chatInfo is set only when the contact fetch
 * succeeds, and photoFile survives recreation through the saved state.
 */
package ca.lantarix.b2b.guard.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import ca.lantarix.b2b.guard.DrawableIds;
import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.response.ResponseCallback;
import ca.lantarix.b2b.guard.base.ui.BaseFragment;
import ca.lantarix.b2b.guard.util.DebugLog;
import ca.lantarix.b2b.guard.ui.DebouncedVisibility;
import ca.lantarix.b2b.guard.ui.KeyboardVisibilityDetector;
import ca.lantarix.b2b.guard.ui.Schedulers;
import ca.lantarix.b2b.guard.ui.ThreadSchedulers;
import ca.lantarix.b2b.guard.widgets.ImagePreviewFragment;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.FileUtils;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.network.ChatUrls;
import ca.lantarix.b2b.guard.api2.GuardRepository;
import ca.lantarix.b2b.guard.network.api.location.model.GuardContact;
import ca.lantarix.b2b.guard.support.customviews.SquareImageViewH;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

/**
 * Expects its host Activity to implement HomeHost for logout and keyboard events; when it does
 * not, listener stays null and those events are dropped.
 */
public class ChatFragment extends BaseFragment {
    public static final String TAG = ChatFragment.class.getSimpleName();

    /**
     * Serves both the contact fetch and the attachment upload; onStop cancels a pending contact
     * fetch through it.
     */
    private final GuardRepository chatService = new GuardRepository();
    /**
     * Used only to run the delayed scroll after a keyboard change.
     */
    private final Schedulers.Scheduler mainThreadExecutor = Schedulers.createMainScheduler();
    /**
     * Uploads started from onActivityResult go through this queue; onStop stops it and onDestroy
     * shuts it down.
     */
    private ThreadSchedulers.ThreadScheduler actionQueue = ThreadSchedulers.createThreadScheduler(TAG);

    /**
     * Null until fetchControlRoomInfo succeeds; loadChatPage, the call action and uploads
     * dereference it, so they rely on that fetch having succeeded first.
     */
    private GuardContact chatInfo;
    /**
     * Holds the camera's target file between openCamera and the result with request code 4;
     * uploadImage then replaces it with the compressed file. It is saved and restored with the
     * instance state.
     */
    private File photoFile;

    private ImageButton logoutButton;
    private TextView toolbarTitle;
    private CircleImageView avatarView;
    private TextView titleView;
    private TextView subtitleView;
    private SquareImageViewH callButton;
    private ContentLoadingProgressBar progressBar;
    private WebView webView;
    private HomeHost listener;
    private DebouncedVisibility errorViewVisibility;
    private DebouncedVisibility webViewVisibility;
    /**
     * Created in onViewCreated only when an Activity is attached, so it may be null; started after
     * the contact loads and stopped in onDestroy.
     */
    private KeyboardVisibilityDetector keyboardWatcher;

    @SuppressLint("MissingPermission")
    private void openCamera() {
        // Without both permissions it requests them with code 2, and onRequestPermissionsResult
        // calls openCamera again once they are granted.
        if (AppHelper.hasStorageAndCameraPermissions(getContext())) {
            try {
                // The temp file is created first so its URI can be handed to the camera as
                // EXTRA_OUTPUT, where the photo is written instead of being returned in the result
                // Intent.
                photoFile = FileUtils.createTempImageFile();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(getContext(), photoFile));
                // Request code 4 is matched in onActivityResult, which uploads photoFile.
                startActivityForResult(intent, 4);
            } catch (IOException e) {
                // If the file cannot be created, the camera is not launched and nothing is shown
                // to the user.
                DebugLog.logThrowable(TAG, e);
            }
        } else
            AppHelper.requestStorageAndCameraPermissions(this, 2);
    }

    public static Fragment newInstance() {
        return new ChatFragment();
    }

    /**
     * Called by the keyboard watcher with the new keyboard state.
     */
    private void notifyKeyboardChanged(boolean isKeyboardOpen) {
        if (listener != null)
            listener.onKeyboardStateChanged(isKeyboardOpen);

        // scrollTo uses the WebView's own bottom coordinate as the vertical offset; it is
        // scheduled 256 ms later on the main scheduler instead of run inline.
        mainThreadExecutor.scheduleDelayed(() -> webView.scrollTo(0, webView.getBottom()), 256);
    }

    private void pickImage() {
        // Without storage permission it requests it with code 3, and a grant re-enters pickImage.
        // EXTRA_LOCAL_ONLY asks pickers for on-device images only, and code 5 routes the result to
        // the gallery branch of onActivityResult.
        if (AppHelper.hasStoragePermission(getContext())) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(intent, getString(StringResources.label_image_picker)), 5);
        } else
            AppHelper.requestStoragePermission(this, 3);
    }

    @SuppressLint("MissingPermission")
    private void uploadImage(Activity activity, Uri uri) {
        // A missing activity or URI, for example when the fragment was detached before the queued
        // task ran, skips the upload without any message.
        if (activity != null && uri != null) {
            showLoading();
            try {
                // The compressed copy replaces photoFile, and that file is what is sent with the
                // user id and control-room id.
                photoFile = AppHelper.compressImage(activity, uri);
                chatService.uploadAttachmentToControlRoom(getUserId(), chatInfo.getControlRoomId(), photoFile, new ResponseCallback<Void>() {
                    // onResult hides the progress bar and, only while the activity exists and is
                    // not finishing, hands the outcome to handleResult on the UI thread; onSuccess
                    // only hides the progress bar.
                    @Override
                    public void onResult(boolean success, boolean hasMsg, String message) {
                        onPrepare();
                        if (getActivity() != null && !getActivity().isFinishing())
                            getActivity().runOnUiThread(() -> handleResult(success, hasMsg, message));
                    }

                    @Override
                    public void onSuccess(Void response) {
                        onPrepare();
                    }
                });
            } catch (Exception ex) {
                DebugLog.logThrowable(TAG, ex);
                onPrepare();
                showMessage(StringResources.msg_something_went_wrong);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void loadChatPage() {
        // Called from the contact fetch's success, so chatInfo is set here; the header shows fixed
        // control-room labels with the contact's mobile number as subtitle.
        toolbarTitle.setText(StringResources.label_control_room_chat);
        titleView.setText(StringResources.label_control_room);
        subtitleView.setText(chatInfo.getMobile());

        // The avatar shows a placeholder until the contact's picture loads, and thumbnail(0.1f)
        // first displays a version at a tenth of the size.
        RequestBuilder requestBuilder = Glide.with(avatarView)
                .load(chatInfo.getCovPicture())
                .apply(new RequestOptions()
                        .placeholder(DrawableIds.ic_control_room_round));
        requestBuilder.thumbnail(0.1f);
        requestBuilder.into(avatarView);

        // Calls the contact's number directly when the call permission is held; otherwise requests
        // it with code 1, and the grant handler places the call.
        callButton.setOnClickListener(view -> {
            if (AppHelper.hasCallPermission(getContext()))
                AppHelper.callPhone(getContext(), chatInfo.getMobile());
            else
                AppHelper.requestCallPermission(this, 1);
        });

        logoutButton.setOnClickListener(view -> {
            if (listener != null)
                listener.onLogout();
        });

        // The WebView is configured before loadUrl so the page client and the JavaScript bridge
        // are in place for the first load.
        configureWebView();

        // The chat URL is built from the user id and the control-room id.
        String url = ChatUrls.guardWithControlRoomChatUrl(getUserId(), chatInfo.getControlRoomId());
        webView.loadUrl(url);
    }

    /**
     * Disables zoom and enables DOM storage and JavaScript, which page script needs in order to
     * call the "Android" bridge.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void configureWebView() {
        WebSettings webChatSettings = webView.getSettings();
        webChatSettings.setBuiltInZoomControls(false);
        webChatSettings.setSupportZoom(false);
        webChatSettings.setDomStorageEnabled(true);
        webChatSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            // Kept per client instance, so only the first finished page of this WebView hides the
            // progress bar; later onPageFinished calls, such as after a Retry reload, leave it
            // alone.
            private boolean pageLoaded = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!pageLoaded) {
                    onPrepare();
                    pageLoaded = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (!request.isForMainFrame()) return; // a picture or an icon of the page
                // A main-frame failure hides the progress bar and swaps the web view for the error
                // layout, which the Retry button reverses.
                onPrepare();
                AppHelper.runSafely(TAG, () -> {
                    webViewVisibility.hide();
                    errorViewVisibility.show();
                });
                super.onReceivedError(view, request, error);
            }
        });

        // Exposes this fragment's @JavascriptInterface methods to page script under the name
        // "Android"; only annotated methods are reachable from the page.
        webView.addJavascriptInterface(this, "Android");
    }

    @Override
    protected int getLayoutRes() {
        return LayoutIds.fragment_chat;
    }

    @Override
    protected void onPrepare() {
        try {
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(progressBar::hide);
        } catch (Exception e) {
            DebugLog.logThrowable(TAG, e);
        }
    }

    /**
     * Counterpart of onPrepare that shows the progress bar on the UI thread; called when an upload
     * starts.
     */
    protected void showLoading() {
        AppHelper.runSafely(TAG, () -> {
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(progressBar::show);
        });
    }

    @JavascriptInterface
    public void handleClick(String arg) {

        if (getContext() == null)
            return;
        // the page's script calls on its own thread; the dialog is shown on the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-posts the same call to the UI thread, where the looper check then passes and the
            // dialog is built.
            requireActivity().runOnUiThread(() -> handleClick(arg));
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setMessage(StringResources.label_choose_attachment_options);
        // Gallery is the positive button and camera the neutral one; each closes the dialog after
        // starting its flow.
        alert.setPositiveButton(StringResources.label_gallery, (dialog, which) -> {
            pickImage();
            dialog.dismiss();
        });
        alert.setNeutralButton(StringResources.label_camera, (dialog, which) -> {
            openCamera();
            dialog.dismiss();
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    @JavascriptInterface
    public void handletext(String arg) {
        // do nothing
    }


    @JavascriptInterface
    public void handleimageClick(String arg) {
        if (getContext() == null)
            return;

        if (StringUtils.isBlank(arg))
            return;

        // The preview is added as a child of this fragment, with arguments built from arg.
        ImagePreviewFragment.show(getChildFragmentManager(), ImagePreviewFragment.createArguments(arg));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the camera target so a photo taken while this fragment was recreated can still
        // be uploaded.
        if (savedInstanceState != null)
            photoFile = (File) savedInstanceState.getSerializable("photo_file");

        // Failures and messages go to handleResult; on success the contact is cached in
        // preferences, the page is loaded, and only then does keyboard watching start.
        chatService.fetchControlRoomInfo(new ResponseCallback<GuardContact>() {
            @Override
            public void onResult(boolean success, boolean hasMsg, String message) {
                handleResult(success, hasMsg, message);
            }

            @Override
            public void onSuccess(GuardContact guardContact) {
                chatInfo = guardContact;
                getPrefs().setControlRoomContact(guardContact);
                loadChatPage();

                if (keyboardWatcher != null)
                    keyboardWatcher.startListening();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match those passed by pickImage and openCamera, and other codes are
        // ignored. The gallery case needs a non-null data Intent for its URI, while the camera
        // case reads photoFile because the photo was written to the EXTRA_OUTPUT file.
        switch (requestCode) {
            case 5: // select from gallery
                if (data != null && resultCode == Activity.RESULT_OK)
                    actionQueue.schedule(() -> uploadImage(getActivity(), data.getData()));
                break;
            case 4: // take new
                if (resultCode == Activity.RESULT_OK)
                    actionQueue.schedule(() -> uploadImage(getActivity(), Uri.fromFile(photoFile)));
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement HomeHost leaves listener null, which each use of it
        // checks.
        if (context instanceof HomeHost)
            listener = (HomeHost) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The upload queue and keyboard watcher are released when the fragment is destroyed, after
        // onStop has already stopped the queue.
        actionQueue.shutdown();

        if (keyboardWatcher != null)
            keyboardWatcher.stopListening();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (getContext() == null)
            return;

        // The current permission state is checked again rather than reading grantResults; a grant
        // repeats the action that asked for it, a denial for a known code shows the
        // permission-denied message, and unknown codes return before any message.
        boolean isGranted = false;
        switch (requestCode) {
            case 1: // call
                isGranted = AppHelper.hasCallPermission(getContext());
                if (isGranted)
                    AppHelper.callPhone(getContext(), chatInfo.getMobile());
                break;
            case 3: // storage
                isGranted = AppHelper.hasStoragePermission(getContext());
                if (isGranted)
                    pickImage();
                break;
            case 2: // storage and camera
                isGranted = AppHelper.hasStorageAndCameraPermissions(getContext());
                if (isGranted)
                    openCamera();
                break;
            default:
                return;
        }
        if (!isGranted)
            showMessage(StringResources.msg_permission_denied);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the camera app may outlive this screen
        outState.putSerializable("photo_file", photoFile);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending queue work and the contact fetch are halted whenever the fragment stops.
        actionQueue.stop();
        chatService.cancelControlRoomInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logoutButton = view.findViewById(ViewIds.ibtLogout);
        toolbarTitle = view.findViewById(ViewIds.tvCustomToolbar);
        avatarView = view.findViewById(ViewIds.civAvatar);
        titleView = view.findViewById(ViewIds.tvTitle);
        subtitleView = view.findViewById(ViewIds.tvSubtitle);
        callButton = view.findViewById(ViewIds.ivPhoneCallBtn);
        progressBar = view.findViewById(ViewIds.progressBar);
        webView = view.findViewById(ViewIds.wvChat);
        // The error layout and the web view each get a DebouncedVisibility, so load errors and
        // Retry toggle them through the same helpers.
        errorViewVisibility = new DebouncedVisibility(view.findViewById(ViewIds.webPageErrorLayout), 500);
        webViewVisibility = new DebouncedVisibility(webView, 500);

        logoutButton.setVisibility(View.VISIBLE);

        // Retry stops any load, clears cache and history, then reloads while swapping the error
        // layout back for the web view.
        view.findViewById(ViewIds.btRetry).setOnClickListener(v -> {
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            errorViewVisibility.hide();
            webView.reload();
            webViewVisibility.show();
        });

        View root = view.findViewById(ViewIds.clRoot);
        // The keyboard watcher needs an activity; it is created here but begins listening only
        // after the contact loads.
        if (getActivity() != null)
            keyboardWatcher = new KeyboardVisibilityDetector(root, getActivity(), this::notifyKeyboardChanged);
    }
}
