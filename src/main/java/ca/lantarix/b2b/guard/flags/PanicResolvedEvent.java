/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package ca.lantarix.b2b.guard.flags;

public class PanicResolvedEvent {
}
