package ca.lantarix.b2b.guard;

/**
 * Drawable resource ids of the notifications and the launcher.
 */
public final class DrawableResources {
    public static final int ic_launcher = R.drawable.ic_launcher;
    public static final int notification_icon = R.drawable.notification_icon;
}
