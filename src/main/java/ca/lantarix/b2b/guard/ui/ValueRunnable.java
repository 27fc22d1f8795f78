/*
 * Runnable base that carries a changeable value, which subclasses read through getValue inside
 * run.
 */
package ca.lantarix.b2b.guard.ui;

public abstract class ValueRunnable<T> implements Runnable {
    private T value;

    public ValueRunnable(final T val) {
        this.value = val;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
