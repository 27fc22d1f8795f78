package ca.lantarix.b2b.guard.ui;

/**
 * Functional interface for consuming a value.
 */
@FunctionalInterface
public interface ValueConsumer<T> {
    void accept(T value);
}
