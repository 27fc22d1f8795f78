package ca.lantarix.b2b.guard;

/**
 * Integer resource ids of the form limits.
 */
public final class ConfigIds {
    public static final int fullname_min_size = R.integer.fullname_min_size;
    public static final int mobile_number_min_size = R.integer.mobile_number_min_size;
    public static final int password_min_size = R.integer.password_min_size;
}
