/*
 * Constants that copy the generated R.drawable ids, so other code can refer to drawables through
 * this class instead of R. A drawable added under res is reachable here only after a matching
 * field is added.
 */
package ca.lantarix.b2b.guard;

/**
 * Drawable resource ids used in this project.
 */
public final class DrawableIds {
    /**
     * Each field is filled from the generated R.drawable value when the class is initialized, so
     * it always matches the id built for the current resources.
     */
    public static final int adt_ic_warning = R.drawable.adt_ic_warning;
    public static final int baseline_done_white_24 = R.drawable.baseline_done_white_24;
    public static final int baseline_edit_white_24 = R.drawable.baseline_edit_white_24;
    public static final int baseline_warning_white_24 = R.drawable.baseline_warning_white_24;
    public static final int dark_gradient_bg = R.drawable.dark_gradient_bg;
    public static final int error_style = R.drawable.error_style;
    public static final int ic_control_room_round = R.drawable.ic_control_room_round;
    public static final int ic_expand_less_white_24dp = R.drawable.ic_expand_less_white_24dp;
    public static final int ic_expand_more_white_24dp = R.drawable.ic_expand_more_white_24dp;
    public static final int ic_guard_marker = R.drawable.ic_guard_marker;
    public static final int ic_launcher = R.drawable.ic_launcher;
    public static final int ic_user_avatar_placeholder = R.drawable.ic_user_avatar_placeholder;
    public static final int ic_user_marker = R.drawable.ic_user_marker;
    public static final int notification_icon = R.drawable.notification_icon;
    public static final int response_vehicle_placeholder = R.drawable.response_vehicle_placeholder;
    public static final int timeline_thumb = R.drawable.timeline_thumb;
    public static final int timeline_thumb_checked = R.drawable.timeline_thumb_checked;
}
