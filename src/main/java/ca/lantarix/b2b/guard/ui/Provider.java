package ca.lantarix.b2b.guard.ui;

/**
 * Supplies a value to the caller.
 */
@FunctionalInterface
public interface Provider<T> {
    /**
     * Produces a value of type T for the caller.
     */
    T execute();
}
