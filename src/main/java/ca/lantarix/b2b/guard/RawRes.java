package ca.lantarix.b2b.guard;

/**
 * Raw resource ids of the data files.
 */
public final class RawRes {
    public static final int countrycodes = R.raw.countrycodes;
}
