/*
 * Has no fields, so its type alone is the whole message.
 */
package ca.lantarix.b2b.guard.flags;

public final class ProfileChangedEvent {
}
