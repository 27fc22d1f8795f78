/*
 * Factory that returns a new ActivityResultDispatcher behind the ActivityResultHandler interface.
 */
package ca.lantarix.b2b.guard.ui.activityresult;

public final class ActivityResults {

    public static ActivityResultHandler create() {
        return new ActivityResultDispatcher();
    }
}
