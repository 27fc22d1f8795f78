/*
 * Shows a chat web page between the current user and one client inside a dialog, with the client's
 * name, mobile and picture in a header taken from the argument bundle. The views are bound in
 * onViewCreated, and only then does onActivityCreated read the arguments and call initViews, which
 * configures the WebView and loads the chat URL last. The page's script calls back through a
 * JavaScript bridge to attach a photo from the gallery or camera, or to preview an image. Picked
 * images are compressed and uploaded on a background scheduler while the progress bar shows.
 * Numeric request codes pair each permission request or activity launch with the branch that
 * handles its result, and photoFile carries the camera's target file from launch to result.
 */
package ca.lantarix.b2b.guard.ui.panics;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentManager;

import ca.lantarix.b2b.guard.DrawableIds;
import ca.lantarix.b2b.guard.LayoutIds;
import ca.lantarix.b2b.guard.StringResources;
import ca.lantarix.b2b.guard.ViewIds;
import ca.lantarix.b2b.guard.base.response.ResponseCallback;
import ca.lantarix.b2b.guard.base.ui.BaseDialog;
import ca.lantarix.b2b.guard.util.DebugLog;
import ca.lantarix.b2b.guard.ui.DebouncedVisibility;
import ca.lantarix.b2b.guard.ui.KeyboardVisibilityDetector;
import ca.lantarix.b2b.guard.ui.Schedulers;
import ca.lantarix.b2b.guard.ui.ThreadSchedulers;
import ca.lantarix.b2b.guard.network.ChatUrls;
import ca.lantarix.b2b.guard.api2.GuardRepository;
import ca.lantarix.b2b.guard.widgets.ImagePreviewFragment;
import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.FileUtils;
import ca.lantarix.b2b.guard.helper.ImageLoader;
import ca.lantarix.b2b.guard.helper.StringUtils;
import ca.lantarix.b2b.guard.support.customviews.SquareImageViewH;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

public class ChatFragment extends BaseDialog {

	/**
	 * Used as the tag handed to showIfAbsent, as the name of the background scheduler and as the
	 * log tag.
	 */
	public static final String TAG = ChatFragment.class.getSimpleName();

	/**
	 * Runs uploads scheduled from onActivityResult off the main thread. It is stopped in onStop
	 * and shut down in onDestroy.
	 */
	private final ThreadSchedulers.ThreadScheduler actionQueue;
	/**
	 * Main-thread scheduler, used only for the delayed scroll.
	 */
	private final Schedulers.Scheduler handler;
	private final GuardRepository chatRepository;

	/**
	 * Set by launchCamera to the temporary file the camera app writes into, and read back when
	 * result code 4 arrives. uploadImage overwrites it with the compressed file, and it survives
	 * recreation through the saved state.
	 */
	private File photoFile;
	private String clientId;
	private String fullName;
	private String mobile;
	private String covPicture;

	private DebouncedVisibility webViewVisibility;
	private DebouncedVisibility errorViewVisibility;

	private KeyboardVisibilityDetector keyboardHelper;

	// Layout Views
	private ImageButton backButton;
	private CircleImageView avatarView;
	private TextView toolbarTitleView;
	private TextView nameView;
	private TextView mobileView;
	private SquareImageViewH callButton;
	private ContentLoadingProgressBar progressBar;
	private WebView webView;

	/**
	 * The keys written here must match the ones readArguments reads back. For example, ("7",
	 * "555", "Ann", url) is read back as clientId "7", mobile "555", fullName "Ann" and covPicture
	 * url.
	 */
	public static Bundle createArguments(String clientId, String mobile, String fullName, String avatar) {
		Bundle args = new Bundle();
		args.putString("client_id", clientId);
		args.putString("mobile", mobile);
		args.putString("fname", fullName);
		args.putString("cov_picture", avatar);
		return args;
	}

	{
		// An instance initializer runs before any constructor body, so every instance gets its own
		// scheduler, main handler and repository before any lifecycle callback can use them.
		actionQueue = ThreadSchedulers.createThreadScheduler(TAG);
		handler = Schedulers.createMainScheduler();
		chatRepository = new GuardRepository();

		// Initialize strings to non-null values
		clientId = "";
		fullName = "";
		mobile = "";
		covPicture = "";
	}

	/**
	 * Bundle.getString with a default returns "" both when a key is absent and when it maps to
	 * null, so these fields never become null.
	 */
	private void readArguments() {
		clientId = getArgs().getString("client_id", "");
		fullName = getArgs().getString("fname", "");
		mobile = getArgs().getString("mobile", "");
		covPicture = getArgs().getString("cov_picture", "");
	}

	/**
	 * Builds a new instance with the given arguments and passes it to showIfAbsent under TAG.
	 */
	public static void showChat(FragmentManager fm, Bundle args) {
		ChatFragment chatFragment = new ChatFragment();
		chatFragment.setArguments(args);
		showIfAbsent(chatFragment, fm, TAG);
	}

	/**
	 * Called from the keyboard visibility callback. It waits 256 ms on the main scheduler and then
	 * scrolls to the WebView's bottom edge, which is measured in its parent's coordinates.
	 */
	private void scrollToBottom(boolean animated) {
		handler.scheduleDelayed(() -> webView.scrollTo(0, webView.getBottom()), 256L);
	}

	@SuppressLint("MissingPermission")
	private void launchCamera() {
		// With both permissions granted, the camera is asked to write the full image into a new
		// temporary file through EXTRA_OUTPUT, and request code 4 routes the result back. Without
		// them, the permissions are requested with code 2, and onRequestPermissionsResult calls
		// this method again once they are granted. If creating the temporary file throws an
		// IOException, the error is logged and the camera is not launched.
		if (AppHelper.hasStorageAndCameraPermissions(getContext())) {
			try {
				photoFile = FileUtils.createTempImageFile();
				Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(getContext(), photoFile));
				startActivityForResult(cameraIntent, 4);
			} catch (IOException ex) {
				DebugLog.logThrowable(TAG, ex);
			}
		} else {
			AppHelper.requestStorageAndCameraPermissions(ChatFragment.this, 2);
		}
	}

	/**
	 * Turns zoom off and enables JavaScript and DOM storage, which the chat page's script needs.
	 * The same object is then exposed to that script as "Android", so it can call handleClick and
	 * handleimageClick.
	 */
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void setupWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Belongs to this one client, so the progress bar is hidden only after the first
			// finished page load, not on later navigations.
			private boolean pageLoaded = false;

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!pageLoaded) {
					progressBar.hide();
					pageLoaded = true;
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				if (!request.isForMainFrame()) return; // a picture or an icon of the page
				// A main-frame failure hides the progress bar, then replaces the WebView with the
				// error layout through the debounced visibility helpers, guarded by runSafely.
				onPrepare();
				AppHelper.runSafely(TAG, () -> {
					webViewVisibility.hide();
					errorViewVisibility.show();
				});
			}
		});
		webView.addJavascriptInterface(this, "Android");
	}

	private void pickImageFromGallery() {
		// A granted permission opens the picker with request code 5, which onActivityResult
		// handles. Otherwise the permission is requested with code 3, and the picker is reopened
		// once it is granted.
		if (AppHelper.hasStoragePermission(getContext())) {
			Intent chooseFile = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			chooseFile.setType("image/*");
			// Asks the picker to offer only images already on the device.
			chooseFile.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			startActivityForResult(Intent.createChooser(chooseFile, getString(StringResources.label_image_picker)), 5);
		} else {
			AppHelper.requestStoragePermission(this, 3);
		}
	}

	@SuppressLint("MissingPermission")
	private void uploadImage(final Activity activity, final Uri imageUri) {
		if (activity == null || imageUri == null)
			return;
		showLoading();
		try {
			photoFile = AppHelper.compressImage(activity, imageUri);
			chatRepository.uploadAttachmentToClient(getUserId(), clientId, photoFile,
					new ResponseCallback<Void>() {
						@Override
						public void onResult(boolean success, boolean hasMsg, String message) {
							ChatFragment.this.onPrepare();
							// handleResult touches the UI, so it is posted to the main thread and
							// skipped once the activity is gone or finishing.
							if (getActivity() != null && !getActivity().isFinishing()) {
								getActivity().runOnUiThread(() -> handleResult(success, hasMsg, message));
							}
						}

						@Override
						public void onSuccess(Void data) {
							ChatFragment.this.onPrepare();
						}
					});
		} catch (Exception e) {
			DebugLog.logThrowable(TAG, e);
			onPrepare();
			showMessage(StringResources.msg_something_went_wrong);
		}
	}

	@SuppressLint("MissingPermission")
	private void initViews() {

		toolbarTitleView.setText(StringResources.label_panic_chat);
		backButton.setOnClickListener(v -> onBackRequested());
		backButton.setVisibility(View.VISIBLE);

		setupWebView();

		nameView.setText(fullName);
		mobileView.setText(mobile);

		ImageLoader.loadUrlImage(avatarView, covPicture, DrawableIds.ic_user_avatar_placeholder);

		callButton.setOnClickListener(v -> {
			// Call permission is requested with code 1, and the result handler places the call
			// once it is granted.
			if (!AppHelper.hasCallPermission(getContext())) {
				AppHelper.requestCallPermission(this, 1);
			} else {
				AppHelper.callPhone(getContext(), mobile);
			}
		});

		String url = ChatUrls.guardWithClientChatUrl(getUserId(), clientId);
		webView.loadUrl(url);
	}

	@SuppressLint("MissingPermission")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Returns when the fragment is detached. Each case checks the permission again instead of
		// reading grantResults, and reruns the action that asked for it: code 1 places the call,
		// code 2 launches the camera, and code 3 opens the picker.
		if (getContext() == null) {
			return;
		}
		switch (requestCode) {
			case 1:
				if (!AppHelper.hasCallPermission(getActivity())) {
					showMessage(StringResources.msg_permission_denied);
				} else {
					AppHelper.callPhone(getContext(), mobile);
				}
				break;
			case 2:
				if (!AppHelper.hasStorageAndCameraPermissions(getContext())) {
					showMessage(StringResources.msg_permission_denied);
				} else {
					launchCamera();
				}
				break;
			case 3:
				if (!AppHelper.hasStoragePermission(getContext())) {
					showMessage(StringResources.msg_permission_denied);
				} else {
					pickImageFromGallery();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For code 4 the returned intent is ignored, because the camera wrote into photoFile,
		// which onActivityCreated may have restored after recreation. For code 5, -1 is
		// Activity.RESULT_OK, and the picked URI comes from data.
		switch (requestCode) {
			case 4:
				if (resultCode != Activity.RESULT_OK) return;
				// Scheduled on actionQueue so that compression and the upload call run off the
				// main thread.
				actionQueue.schedule(() -> uploadImage(getActivity(), Uri.fromFile(photoFile)));
				break;
			case 5:
				if (data != null && -1 == resultCode) {
					actionQueue.schedule(() -> uploadImage(getActivity(), data.getData()));
				}
				break;
		}
	}

	@JavascriptInterface
	public void handleClick(String s) {
		if (getContext() == null) {
			return;
		}
		// the page's script calls on its own thread; the dialog is shown on the main thread
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// Posts itself again, so the detach check and the dialog both run on the main thread.
			requireActivity().runOnUiThread(() -> handleClick(s));
			return;
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
		alertDialogBuilder.setMessage(StringResources.label_choose_attachment_options);
		// Each button starts its action first and then dismisses the dialog.
		alertDialogBuilder.setPositiveButton(StringResources.label_gallery, (dialog, id) -> {
			pickImageFromGallery();
			dialog.dismiss();
		});
		alertDialogBuilder.setNeutralButton(StringResources.label_camera, (dialog, id) -> {
			launchCamera();
			dialog.dismiss();
		});
		alertDialogBuilder.create().show();
	}

	@JavascriptInterface
	public void handleimageClick(String mediaUrl) {
		if (getContext() == null) return;
		if (!StringUtils.isBlank(mediaUrl)) {
			ImagePreviewFragment.show(getChildFragmentManager(), ImagePreviewFragment.createArguments(mediaUrl));
		}
	}

	@Override
	protected int getAnimationRes() {
		return 0;
	}

	@Override
	protected int getStyleRes() {
		return 0;
	}

	@Override
	protected int getLayoutRes() {
		return LayoutIds.fragment_chat;
	}

	@Override
	protected void onPrepare() {
		AppHelper.runSafely(TAG, () -> {
			if (getActivity() == null) return;
			getActivity().runOnUiThread(progressBar::hide);
		});
	}

	/**
	 * Counterpart of onPrepare that shows the progress bar on the UI thread.
	 */
	protected void showLoading() {
		AppHelper.runSafely(TAG, () -> {
			if (getActivity() == null) return;
			getActivity().runOnUiThread(progressBar::show);
		});
	}

	@Override
	protected void onBackRequested() {
		AppHelper.hideDialogKeyboard(getContext(), getDialog());
		dismiss();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// photoFile is restored before initViews, so a camera result that arrives after recreation
		// still finds its file. keyboardHelper stays null when onViewCreated ran without an
		// activity.
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null)
			photoFile = (File) savedInstanceState.getSerializable("photo_file");
		readArguments();
		initViews();

		if (keyboardHelper != null) {
			keyboardHelper.startListening();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		toolbarTitleView = view.findViewById(ViewIds.tvCustomToolbar);
		backButton = view.findViewById(ViewIds.ibtBack);
		avatarView = view.findViewById(ViewIds.civAvatar);
		nameView = view.findViewById(ViewIds.tvTitle);
		mobileView = view.findViewById(ViewIds.tvSubtitle);
		callButton = view.findViewById(ViewIds.ivPhoneCallBtn);
		progressBar = view.findViewById(ViewIds.progressBar);
		webView = view.findViewById(ViewIds.wvChat);

		// Both helpers debounce their changes by 500 ms, so quick error and retry flips do not
		// flicker.
		errorViewVisibility = new DebouncedVisibility(view.findViewById(ViewIds.webPageErrorLayout), 500L);
		webViewVisibility = new DebouncedVisibility(webView, 500L);

		// Retry stops any current load and clears the cache, including disk files, and the
		// history. It then hides the error view, reloads the page and shows the WebView again.
		view.findViewById(ViewIds.btRetry).setOnClickListener(v -> {
			webView.stopLoading();
			webView.clearCache(true);
			webView.clearHistory();
			errorViewVisibility.hide();
			webView.reload();
			webViewVisibility.show();
		});

		View clRoot = view.findViewById(ViewIds.clRoot);
		// Created only while an activity is attached. The callback forwards the keyboard state to
		// scrollToBottom.
		if (getActivity() != null) {
			keyboardHelper = new KeyboardVisibilityDetector(clRoot, getActivity(),
					isKeyboardOpen -> scrollToBottom((boolean) isKeyboardOpen));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The background scheduler is shut down only here, when the fragment is destroyed.
		actionQueue.shutdown();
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
		// Only stops the queue. The final shutdown is left to onDestroy.
		actionQueue.stop();
	}
}
