/*
 * Reports whether the soft keyboard looks open by watching the global layout passes of a root
 * view. The constructor builds one layout listener. startListening attaches it to the view tree
 * observer and stopListening detaches it. On every layout pass the listener compares the window's
 * visible frame with the full root height and sends true or false to the callback, so the same
 * value can arrive many times in a row.
 */
package ca.lantarix.b2b.guard.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardVisibilityDetector {

    private final ValueCallback<Boolean> keyboardListener;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private final View rootView;
    private Activity activity;
    private boolean isListening = false;

    public KeyboardVisibilityDetector(final View mainActivityView, Activity activityRef, final ValueCallback<Boolean> listener) {
        rootView = mainActivityView;
        activity = activityRef;
        keyboardListener = listener;

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (activity == null) {
                    return;
                }

                final Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect); // Determine the visible area of the window
                int screenHeight = rootView.getRootView().getHeight(); // Height of the root view
                // Example: a root height of 2000 and a visible frame from 0 to 1200 leave 800
                // hidden pixels, so the callback receives true.
                int keypadHeight = screenHeight - (rect.bottom - rect.top); //Size of the keypad

                if (keypadHeight > 500) { // More than 500 px hidden is taken to be the keypad
                    keyboardListener.accept(true); // Keyboard is Active
                } else {
                    keyboardListener.accept(false); // Keyboard is Inactive
                }
            }
        };
    }

    public void startListening() {
        // Returning early keeps the same listener from being added twice.
        if (isListening) return;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        isListening = true;
    }

    public void stopListening() {
        if (isListening) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            isListening = false;
        }
    }
}
