package ca.lantarix.b2b.guard;

/**
 * Style resource ids used in this project: themes and dialog window animations.
 */
public final class StyleIds {
    /**
     * Each mirrors the R.style id of the same name, unchanged.
     */
    public static final int AppTheme_NoActionBar = R.style.AppTheme_NoActionBar;
    public static final int dialog_slide_animation = R.style.dialog_slide_animation;
    public static final int dialog_zoom_animation = R.style.dialog_zoom_animation;
    public static final int full_screen_dialog = R.style.full_screen_dialog;
}
