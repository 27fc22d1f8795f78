/*
 * Carries no data, and the back code passed to the constructor is discarded.
 */
package ca.lantarix.b2b.guard.flags;

public final class DialogBackEvent {

    public DialogBackEvent(int backCode) {

    }
}
