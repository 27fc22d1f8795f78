package ca.lantarix.b2b.guard;

/**
 * Style resource ids of the dialog window animations and themes.
 */
public final class AnimationRes {
    public static final int AppTheme_NoActionBar = R.style.AppTheme_NoActionBar;
    public static final int dialog_slide_animation = R.style.dialog_slide_animation;
    public static final int dialog_zoom_animation = R.style.dialog_zoom_animation;
}
