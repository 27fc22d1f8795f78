package ca.lantarix.b2b.guard.ui;

import android.view.View;

/**
 * Controls the visibility of a view in a debounced manner; that is, making sure that once a view is
 * shown it stays visible at least for a fixed amount of time, the amount of time which the view
 * should stay visible is specified in the constructor of this class.
 */
public class DebouncedVisibility {
    private final long durationMs;
    private final View view;
    private final Runnable hideRunnable;
    private final Runnable showRunnable;

    /**
     * -1 means the view is not currently shown by this class, so hide() acts at once.
     */
    private long shownAtMillis;
    private boolean hideScheduled;
    private boolean showScheduled;

    /**
     * Set by hide() so a show that was already posted and still fires leaves the view hidden.
     */
    private boolean cancelled;

    public DebouncedVisibility(final View view, final long durationMs) {
        this.view = view;
        this.durationMs = durationMs;

        shownAtMillis = -1L;
        hideScheduled = false;
        showScheduled = false;
        cancelled = false;

        hideRunnable = () -> {
            hideScheduled = false;
            shownAtMillis = -1;
            view.setVisibility(View.GONE);
        };

        // Runs durationMs after show(), so a show followed by hide within that window never
        // displays the view.
        showRunnable = () -> {
            showScheduled = false;
            if (!cancelled) {
                shownAtMillis = System.currentTimeMillis();
                view.setVisibility(View.VISIBLE);
            }
        };

        // Drop pending callbacks whenever the view is attached or detached.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(final View v) {
                cancelCallbacks();
            }

            @Override
            public void onViewDetachedFromWindow(final View v) {
                cancelCallbacks();
            }
        });
    }

    /**
     * Only pending callbacks and their flags are reset; shownAtMillis and cancelled keep their
     * values.
     */
    private void cancelCallbacks() {
        view.removeCallbacks(hideRunnable);
        view.removeCallbacks(showRunnable);
        hideScheduled = false;
        showScheduled = false;
    }

    public synchronized void hide() {
        // Don't show at all if we cancelled before we had a chance to
        cancelled = true;
        view.removeCallbacks(showRunnable);
        showScheduled = false;

        // Example: durationMs 500, shown 200 ms ago, so the hide is posted 300 ms later.
        final long shownForMillis = System.currentTimeMillis() - shownAtMillis;
        // Delay hiding while the view has not yet been shown for the full duration
        if (shownForMillis < durationMs && shownAtMillis != -1L) {
            if (!hideScheduled) {
                view.postDelayed(hideRunnable, durationMs - shownForMillis);
                hideScheduled = true;
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public synchronized void show() {
        // A hide that arrives before the delayed show fires will hide at once, since nothing was
        // shown yet.
        shownAtMillis = -1;
        cancelled = false;
        view.removeCallbacks(hideRunnable);
        hideScheduled = false;

        if (!showScheduled) {
            view.postDelayed(showRunnable, durationMs);
            showScheduled = true;
        }
    }
}
