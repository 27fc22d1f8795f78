package ca.lantarix.b2b.guard.flags;

public final class Dimension {

    public Dimension(int diameter) {

    }
}
