package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Small working replacement for AdvancedWebView (not served): a WebView that reports its page
 * events to a {@link Listener} and steps back through its history.
 */
public class AdvancedWebView extends WebView {
    private Listener listener;

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType,
                                 long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }

    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
        // Downloads and external pages are never reported here, unlike the library.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AdvancedWebView.this.listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AdvancedWebView.this.listener.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (!request.isForMainFrame()) return; // the page's own load errors only
                AdvancedWebView.this.listener.onPageError(error.getErrorCode(),
                        String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        });
    }

    /**
     * Empty here; the library hands file chooser results to the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /** Goes one page back when it can; true when there is no page to go back to. */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    public void onDestroy() {
        destroy();
    }
}
