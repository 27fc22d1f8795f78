package ca.lantarix.b2b.guard.model;

import ca.lantarix.b2b.guard.panic.model.PanicAlert;

public final class GuardHolder {
    public final PanicAlert payload;

    public GuardHolder(PanicAlert payload) {
        this.payload = payload;
    }
}
