package ca.lantarix.b2b.guard;

/**
 * Style resource ids used in this project.
 */
public final class StyleIds {
    public static final int full_screen_dialog = R.style.full_screen_dialog;
}
