/*
 * Base for bottom sheets: it inflates the layout that a subclass names into a Material bottom
 * sheet dialog and shares the app's toast helper.
 */
package ca.lantarix.b2b.guard.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ca.lantarix.b2b.guard.App;

public abstract class BaseBottomSheet extends BottomSheetDialogFragment {

    protected abstract int getLayoutRes();

    /**
     * Never returns null. With no arguments set, a new empty Bundle is returned, so reads fall
     * back to their defaults.
     */
    protected final Bundle getArgs() {
        return getArguments() != null ? getArguments() : new Bundle();
    }

    protected final void showMessage(int messageId) {
        App.showToast(messageId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutRes(), container, false);
    }

}
