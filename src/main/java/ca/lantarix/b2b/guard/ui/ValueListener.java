package ca.lantarix.b2b.guard.ui;

@FunctionalInterface
public interface ValueListener<T> {
    void accept(T value);
}
