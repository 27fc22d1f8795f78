package ca.lantarix.b2b.guard.flags;

import android.view.View;

/**
 * The number of pending panic alerts, posted when it is fetched.
 */
public final class PendingPanicCountEvent {

    public final int count;

    public final boolean hasPending;

    public final int badgeVisibility;

    public PendingPanicCountEvent(int count) {
        this.count = count;
        // Only a positive count is pending. Zero or a negative count hides the badge.
        this.hasPending = count > 0;
        this.badgeVisibility = hasPending ? View.VISIBLE : View.GONE;
    }
}
