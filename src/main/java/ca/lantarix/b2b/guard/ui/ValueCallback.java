/*
 * Single-method callback that receives one value of type T.
 */
package ca.lantarix.b2b.guard.ui;

@FunctionalInterface
public interface ValueCallback<T> {
    void accept(T value);
}
