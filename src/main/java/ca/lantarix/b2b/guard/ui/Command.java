package ca.lantarix.b2b.guard.ui;

/**
 * A command to be executed by another object.
 */
@FunctionalInterface
public interface Command {
    /**
     * Runs the action; it takes no arguments and returns nothing.
     */
    void execute();
}
