/*
 * Static helpers for common view chores: reading trimmed text, hiding the soft keyboard, scaling
 * and tinting bitmaps, showing badge counts and elapsed times, setting formatted or link-bearing
 * text, wiring a password toggle and switching views between interactive and inert states. Each
 * method works only on its arguments and keeps no state between calls, so they can be called in
 * any order.
 */
package ca.lantarix.b2b.guard.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import ca.lantarix.b2b.guard.ui.ValueCallback;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class ViewUtils {
    private static final String LOG_TAG = ViewUtils.class.getSimpleName();

    /**
     * A null view yields an empty string rather than null; otherwise outer whitespace is dropped,
     * so "  abc " becomes "abc".
     */
    public static String getTrimmedText(@Nullable TextView tv) {
        return tv != null ? tv.getText().toString().trim() : "";
    }

    /**
     * A null view, or one without a context, returns at once. The view takes focus first, then the
     * keyboard is hidden through its window token; any exception is swallowed without logging.
     */
    public static void hideKeyboard(@Nullable View view) {
        Context context = view != null ? view.getContext() : null;
        if (context == null) return;
        InputMethodManager inputMgr = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null)
            try {
                view.requestFocus();
                inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
            }
    }

    /**
     * Unlike hideKeyboard, the view must not be null, since its context is read directly. Focus is
     * taken, the keyboard hidden and focus cleared again so no field stays focused; failures are
     * logged, not thrown.
     */
    public static void hideKeyboardForcefully(View targetView) {
        Context context = targetView.getContext();
        if (context == null) return;

        InputMethodManager inputManager = ContextCompat.getSystemService(context, InputMethodManager.class);
        if (inputManager != null)
            try {
                targetView.requestFocusFromTouch();
                targetView.requestFocus();
                inputManager.hideSoftInputFromWindow(targetView.getWindowToken(), 0);
                targetView.clearFocus();
            } catch (Exception e) {
                Log.e(LOG_TAG, "hideKeyboardFromForcefully: ", e);
            }
    }


    /**
     * The argument order is height then width. CENTER scales by the smaller ratio, so a 200x100
     * bitmap fitted into width 100 and height 100 scales by 0.5 and comes back 100x50, keeping its
     * aspect ratio.
     */
    public static Bitmap scaleBitmapToFit(Bitmap src, int height, int width) {

        // Use "Matrix.ScaleToFit.CENTER" to keep the aspect ratio
        Matrix matrix = new Matrix();
        RectF srcRect = new RectF(0, 0, src.getWidth(), src.getHeight());
        RectF dstRect = new RectF(0, 0, width, height);
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);

        // Returns a scaled version of provided src
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Text that does not parse as an int, including null, counts as zero. Zero or less hides the
     * badge but keeps its space; "7" shows 7, and "150" shows 99+.
     */
    public static void setBadgeCount(TextView badge, String val) {
        int count;
        try {
            count = Integer.parseInt(val);
        } catch (Exception e) {
            count = 0;
        }

        if (count > 0) {
            badge.setVisibility(View.VISIBLE);
            String text = count < 100 ? String.valueOf(count) : "99+";
            badge.setText(text);
        } else {
            badge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Values below one millisecond clear the text. Otherwise whole minutes and leftover seconds
     * are shown: 125000 gives 2 min, 5 sec, while 45000 has no minutes and gives 45 sec.
     */
    public static void setElapsedTime(TextView tvElapsedTime, long milliseconds) {
        if (milliseconds < 1) {
            tvElapsedTime.setText("");
            return;
        }

        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds)
                - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(milliseconds));
        Locale locale = Locale.getDefault();
        String format = minutes > 0 ? String.format(locale, "%d min, %d sec",
                minutes, seconds)
                : String.format(locale, "%d sec", seconds);
        tvElapsedTime.setText(format);
    }

    public static void setFormattedResourceText(TextView tvLoginInfo, @StringRes int resId, Object... objects) {
        String format = tvLoginInfo.getContext().getString(resId, objects);
        tvLoginInfo.setText(format);
    }

    /**
     * Each URLSpan from the parsed HTML is swapped for a ClickableSpan over the same range that
     * hands its URL to the callback. Removing the URLSpan leaves the callback as the only handler,
     * and LinkMovementMethod is what makes the spans respond to taps.
     */
    public static void setLinkifiedText(TextView tvWithLinks, String val, ValueCallback<String> valueCallback) {
        CharSequence linkHtmlText = HtmlCompat.fromHtml(val,
                HtmlCompat.FROM_HTML_MODE_COMPACT);
        SpannableStringBuilder textorurl = SpannableStringBuilder
                .valueOf(linkHtmlText);
        int endPosition = textorurl.length();

        URLSpan[] spans = textorurl.getSpans(0, endPosition, URLSpan.class);
        // Degrade gracefully when there are no tags, or when
        // no spans are found.
        if (spans != null) {
            for (final URLSpan span : spans) {
                ClickableSpan t = new ClickableSpan() {
                    public void onClick(@NonNull View widget) {
                        valueCallback.accept(span.getURL());
                    }

                };

                int start = textorurl.getSpanStart(span);
                int end = textorurl.getSpanEnd(span);
                textorurl.setSpan(t, start, end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textorurl.removeSpan(span);
            }
        }

        tvWithLinks.setText(textorurl);
        tvWithLinks.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Checked shows the password as plain text, unchecked masks it. The cursor is moved to the end
     * after each switch, since changing the input type can reset the selection.
     */
    public static void bindPasswordToggle(ToggleButton tbtn_show_password, EditText edt_password) {
        tbtn_show_password.setOnCheckedChangeListener((button, isChecked) -> {
            edt_password.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            edt_password.setSelection(edt_password.length());
        });
    }

    /**
     * SRC_IN keeps each source pixel's alpha but replaces its colour, so the shape is filled with
     * one colour in a new ARGB_8888 bitmap of the same size.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.drawBitmap(bitmap, 0, 0, paint);
        return bitmapResult;
    }

    /**
     * False makes the field neither clickable nor focusable, so taps cannot raise the keyboard.
     */
    public static void setEditTextInteractive(EditText editText, boolean interactive) {
        editText.setClickable(interactive);
        editText.setFocusableInTouchMode(interactive);
        editText.setFocusable(interactive);
    }

    /**
     * INVISIBLE keeps the view's layout space; disabling it also stops clicks.
     */
    public static void setVisibleAndEnabled(View stopRecordingFab, boolean enable) {
        stopRecordingFab.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        stopRecordingFab.setEnabled(enable);
    }
}
