/*
 * Turns text edits into one callback: only afterTextChanged reports, passing the field's whole
 * text as a String once per change.
 */
package ca.lantarix.b2b.guard.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that hands the changed text to a listener.
 */
public final class SimpleTextWatcher implements TextWatcher {
    private final ValueCallback<String> listener;

    public SimpleTextWatcher(ValueCallback<String> listener) {
        this.listener = listener;
    }

    /**
     * Both earlier hooks do nothing, so the start, count and length details of an edit are
     * dropped.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null listener throws here on the first edit.
        listener.accept(s.toString());
    }
}
