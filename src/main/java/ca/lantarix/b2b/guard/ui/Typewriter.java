package ca.lantarix.b2b.guard.ui;

import android.util.LongSparseArray;
import android.widget.EditText;

/**
 * Animates character by character appending to a text field to create a Typewriter animation effect.
 */
public final class Typewriter {
    private final EditText textView;
    private final LongSparseArray<ValueRunnable< CharSequence>> pendingRunnables = new LongSparseArray<>();

    public Typewriter(final EditText textViewLocalRef) {
        textView = textViewLocalRef;
    }

    public void type(final String fullText) {

        //Stop outstanding animations if any
        cancel();

        //Schedule the new processing
        final char[] chars = fullText.toCharArray();
        final int charCount = chars.length;

        // Cleared before scheduling, so the field shows only the new string; an empty string just
        // clears it.
        textView.setText("");

        for (int digitIndex = 0; digitIndex < charCount; digitIndex++) {
            // Runnables are kept by character index so cancel() can remove any that have not run
            // yet.
            pendingRunnables.put((long) digitIndex, new ValueRunnable<CharSequence>(String.valueOf(chars[digitIndex])) {
                @Override
                public void run() {
                    textView.append(getValue());
                }
            });
            // Each character is delayed 5 ms per index. Example: "abc" appends at 0, 5 and 10 ms.
            textView.postDelayed(pendingRunnables.get(digitIndex), 5 * digitIndex);
        }
    }

    public void cancel() {
        //cancel outstanding animations if any
        final long pLen = pendingRunnables.size();
        for (int i = 0; i < pLen; i++) {
            textView.removeCallbacks(pendingRunnables.get(pendingRunnables.keyAt(i)));
        }
        //clear up the list of pending runnables
        pendingRunnables.clear();
    }
}
