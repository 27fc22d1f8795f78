/*
 * Wraps one PanicAlert in a public final field that the constructor sets once.
 */
package ca.lantarix.b2b.guard.model;

import ca.lantarix.b2b.guard.panic.model.PanicAlert;

public final class PanicAlertClickEvent {
    public final PanicAlert payload;

    public PanicAlertClickEvent(PanicAlert payload) {
        this.payload = payload;
    }
}
