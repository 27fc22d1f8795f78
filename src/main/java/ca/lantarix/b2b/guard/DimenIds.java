package ca.lantarix.b2b.guard;

/**
 * Dimension resource ids used in this project.
 */
public final class DimenIds {
    public static final int panic_alert_image_size_big_with_offset = R.dimen.panic_alert_image_size_big_with_offset;
}
