package ca.lantarix.b2b.guard.util;

public interface Action {
    void run();
}
