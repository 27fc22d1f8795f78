/*
 * Tests the chat web pages: the control-room chat on Home, a client's chat from the panic profile,
 * and the image preview with its download. The helpers stand in for the page and the system. photo
 * writes a small JPEG, page fetches the served HTML, bridge calls the page's "Android" interface,
 * loadError fakes WebViewClient errors, and attachFromGallery answers the attachment dialog.
 * AccountTest uses photo and attachFromGallery too. Sent attachments are checked as rows of the
 * backend's "messages" table.
 */
package ca.lantarix.b2b.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ca.lantarix.b2b.guard.ui.home.ChatFragment;
import ca.lantarix.b2b.guard.ui.home.HomeActivity;
import ca.lantarix.b2b.guard.ui.panics.PanicProfileActivity;
import ca.lantarix.b2b.guard.ui.panics.PanicProfileFragment;
import ca.lantarix.b2b.guard.widgets.ImagePreviewFragment;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import javax.imageio.ImageIO;

public class ChatTest extends AppTestSupport {

    static Uri photo() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        // A black 64 by 48 RGB image is enough for the app to compress and upload; the temporary
        // file serves as the picked gallery item.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }

    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // With the "\A" delimiter the whole stream is one token; an empty response makes
            // next() throw NoSuchElementException.
            return new Scanner(in).useDelimiter("\\A").next();
        }
    }

    /** The chat page's "Android" bridge as its JavaScript calls it: on the WebView's own thread. */
    static void bridge(WebView chat, String method, String argument) throws Exception {
        Object android = shadowOf(chat).getJavascriptInterface("Android");
        // Looks the method up by name with a single String parameter, the form the page's calls
        // use.
        Method handler = android.getClass().getMethod(method, String.class);
        Exception[] failed = new Exception[1];
        // Runs the call on a separate thread and joins it, since the bridge is not called on the
        // main thread. Exceptions thrown inside arrive wrapped in InvocationTargetException and
        // are rethrown on the test thread.
        Thread script = new Thread(() -> {
            try {
                handler.invoke(android, argument);
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        script.start();
        script.join();
        if (failed[0] != null) {
            throw failed[0];
        }
        // Runs what the handler posted to the main looper, such as opening a dialog or a fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A load error of the page itself, or of something on it such as a picture. */
    static void loadError(WebView chat, boolean ofThePage) {
        // For a sub-resource error, "&image=1" is added to the loaded URL so the request differs
        // from the page. isForMainFrame then tells the client which case it is.
        Uri url = Uri.parse(shadowOf(chat).getLastLoadedUrl() + (ofThePage ? "" : "&image=1"));
        shadowOf(chat).getWebViewClient().onReceivedError(chat, new android.webkit.WebResourceRequest() {
            public Uri getUrl() {
                return url;
            }

            public boolean isForMainFrame() {
                return ofThePage;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return java.util.Collections.emptyMap();
            }
        }, new android.webkit.WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
    }

    /** Chooses the gallery in the attachment dialog and picks the photo there. */
    static void attachFromGallery(FragmentActivity activity) throws Exception {
        // button1 is the dialog's positive button, which is the gallery choice here.
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(android.R.id.button1).performClick();
        // The pick can start after a posted step, so the test waits for a started activity before
        // taking it.
        waitFor("gallery", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent is a chooser wrapping the ACTION_PICK intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The result is delivered under the same request intent with RESULT_OK and the photo's Uri
        // as data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo()));
    }

    private static Map<String, String> waitForAttachment(ca.lantarix.b2b.guard.stub.BackendServer backend) {
        // Polls until any message row has an "attachment" key and returns the first such row. Rows
        // without attachments are ignored, so a test with more than one attachment gets the
        // earliest stored.
        waitFor("attachment stored", () -> backend.table("messages").stream().anyMatch(m -> m.containsKey("attachment")));
        return backend.table("messages").stream().filter(m -> m.containsKey("attachment")).findFirst().get();
    }

    @Test
    public void controlRoomChatShowsItsPageCallsAndSendsAttachments() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Bundle target = new Bundle();
        // A "target" of "1" makes Home open the control-room chat.
        target.putString("target", "1");
        HomeActivity home = openHome("1", target);
        TextView subtitle = home.findViewById(ViewIds.tvSubtitle);
        // The subtitle view may not exist until the chat screen is inflated, hence the null check
        // inside the wait.
        waitFor("control room info", () -> subtitle != null && "0215550100".contentEquals(subtitle.getText()));
        assertEquals(home.getString(StringResources.label_control_room), ((TextView) home.findViewById(ViewIds.tvTitle)).getText().toString());
        WebView chat = home.findViewById(ViewIds.wvChat);
        Uri url = Uri.parse(shadowOf(chat).getLastLoadedUrl());
        assertTrue(url.getPath().endsWith("chat/guardWithControlRoomChat"));
        // user_id "7" is the control room; the attachment's "to" of "control_room:7" below comes
        // from it.
        assertEquals("7", url.getQueryParameter("user_id"));
        assertEquals("1", url.getQueryParameter("guard_id"));
        // The served page calls Android.handleClick, which bridge below imitates.
        assertTrue(page(url.toString()).contains("Android.handleClick"));

        home.findViewById(ViewIds.ivPhoneCallBtn).performClick();
        assertEquals("tel:0215550100", shadowOf(home).getNextStartedActivity().getDataString());

        // A failing picture must leave the page up; a second of looper time passes before checking
        // that no error layout appeared.
        loadError(chat, false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue("a picture that fails leaves the page", chat.isShown() && !home.findViewById(ViewIds.webPageErrorLayout).isShown());
        // A failure of the page itself shows the error layout, and Retry must hide it and show the
        // page again.
        loadError(chat, true);
        waitFor("error layout", () -> home.findViewById(ViewIds.webPageErrorLayout).isShown());
        home.findViewById(ViewIds.btRetry).performClick();
        waitFor("page again", () -> !home.findViewById(ViewIds.webPageErrorLayout).isShown() && chat.isShown());

        // handleClick with "attachment" opens the attachment dialog that attachFromGallery then
        // answers.
        bridge(chat, "handleClick", "attachment");
        attachFromGallery(home);
        Map<String, String> sent = waitForAttachment(backend);
        assertEquals("control_room:7", sent.get("to"));
        // Once stored, the attachment's path appears in the freshly fetched page.
        assertTrue(page(url.toString()).contains(sent.get("attachment")));

        // Clicking an image on the page opens the preview as a child of the fragment shown in
        // Home's container.
        bridge(chat, "handleimageClick", sent.get("attachment"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment tab = shownIn(home, ViewIds.flContainer);
        assertTrue(tab.getChildFragmentManager().findFragmentByTag("ImagePreviewFragment") instanceof ImagePreviewFragment);
    }

    @Test
    public void clientChatSendsAttachmentsToTheClient() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn("1");
        // The profile is built from client "21" of the backend with no panic of theirs; its chat
        // opens a dialog fragment under PanicProfileFragment.
        PanicProfileActivity profile = clientProfile("21");
        profile.findViewById(ViewIds.ivChatBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment chatDialog = profile.getSupportFragmentManager().findFragmentByTag(PanicProfileFragment.TAG)
                .getChildFragmentManager().findFragmentByTag(ca.lantarix.b2b.guard.ui.panics.ChatFragment.TAG);
        WebView chat = chatDialog.requireView().findViewById(ViewIds.wvChat);
        // The client chat page is addressed by client_id rather than user_id.
        assertEquals("21", Uri.parse(shadowOf(chat).getLastLoadedUrl()).getQueryParameter("client_id"));
        assertTrue(shadowOf(chat).getLastLoadedUrl().contains("chat/guardWithClientChat"));
        assertEquals("Sipho Mokoena", ((TextView) chatDialog.requireView().findViewById(ViewIds.tvTitle)).getText().toString());
        chatDialog.requireView().findViewById(ViewIds.ivPhoneCallBtn).performClick();
        assertEquals("tel:0845556666", shadowOf(profile).getNextStartedActivity().getDataString());
        loadError(chat, false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Only the WebView's visibility is checked for the client chat.
        assertTrue("a picture that fails leaves the page", chat.isShown());

        bridge(chat, "handleClick", "attachment");
        attachFromGallery(profile);
        // Client attachments are addressed "client:21", matching the client_id of the chat.
        assertEquals("client:21", waitForAttachment(backend).get("to"));
    }

    @Test
    public void imagePreviewShowsThePictureAndDownloadsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = openHome("1", new Bundle());
        // One-element array so the anonymous callback can set it and the wait can read it.
        boolean[] sent = new boolean[1];
        // Uploads straight through the repository instead of the chat screen, to get an attachment
        // URL for the preview.
        new ca.lantarix.b2b.guard.api2.GuardRepository().uploadAttachmentToControlRoom("1", "7", new File(photo().getPath()),
                new ca.lantarix.b2b.guard.base.response.ResponseCallback<Void>() {
                    @Override
                    public void onResult(boolean success, boolean hasMsg, String msg) {
                    }

                    @Override
                    public void onSuccess(Void data) {
                        sent[0] = true;
                    }
                });
        waitFor("upload", () -> sent[0]);
        String url = waitForAttachment(backend).get("attachment");
        ImagePreviewFragment.show(home.getSupportFragmentManager(), ImagePreviewFragment.createArguments(url));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment preview = home.getSupportFragmentManager().findFragmentByTag("ImagePreviewFragment");
        PhotoView picture = preview.requireView().findViewById(ViewIds.pvImagePreview);
        // Waits until the PhotoView reports zoomable, then checks that a drawable was set.
        waitFor("picture loaded", picture::isZoomable);
        assertTrue(picture.getDrawable() != null);
        preview.requireView().findViewById(ViewIds.ibtDownload).performClick();
        waitForToast(home.getString(StringResources.msg_downloading_attachment));
        DownloadManager downloads = home.getSystemService(DownloadManager.class);
        // Exactly one download is queued, and its Uri is the attachment URL the preview was shown
        // with.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(Uri.parse(url), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
    }
}
