package ca.lantarix.b2b.guard.ui;

/**
 * An action to be run by another object.
 */
@FunctionalInterface
public interface Action {
    void execute();
}
