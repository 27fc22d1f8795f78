/*
 * Gives layout resource ids from the generated R class as constants of the same names, covering
 * activities, dialogs, fragments, list item holders and a few smaller layouts. Each field only
 * repeats R's value, so a new layout needs a line here pointing at R.layout under the same name,
 * and a layout removed from R stops this class compiling until its line goes too.
 */
package ca.lantarix.b2b.guard;

/**
 * Layout resource ids used in this project.
 */
public final class LayoutIds {
    /**
     * The activity_ layouts, three in all, each read from R.layout under the same name.
     */
    public static final int activity_home = R.layout.activity_home;
    public static final int activity_incident_reports = R.layout.activity_incident_reports;
    public static final int activity_video_recording = R.layout.activity_video_recording;
    /**
     * Two dialog_ layouts, followed by a spinner item layout that fits neither group by its name.
     */
    public static final int dialog_country_code_picker = R.layout.dialog_country_code_picker;
    public static final int dialog_pending_request_options = R.layout.dialog_pending_request_options;
    public static final int edit_profile_spinner_item = R.layout.edit_profile_spinner_item;
    /**
     * Eighteen fragment_ layouts; their order here matters to nothing, since each field is read by
     * name.
     */
    public static final int fragment_account = R.layout.fragment_account;
    public static final int fragment_chat = R.layout.fragment_chat;
    public static final int fragment_forgot_password = R.layout.fragment_forgot_password;
    public static final int fragment_checkpoints = R.layout.fragment_checkpoints;
    public static final int fragment_guard_ranks = R.layout.fragment_guard_ranks;
    public static final int fragment_home = R.layout.fragment_home;
    public static final int fragment_image_preview = R.layout.fragment_image_preview;
    public static final int fragment_login = R.layout.fragment_login;
    public static final int fragment_panic_alert_notifications = R.layout.fragment_panic_alert_notifications;
    public static final int fragment_panic_profile = R.layout.fragment_panic_profile;
    public static final int fragment_panic_requests = R.layout.fragment_panic_requests;
    public static final int fragment_panic_tracking = R.layout.fragment_panic_tracking;
    public static final int fragment_profile = R.layout.fragment_profile;
    public static final int fragment_register = R.layout.fragment_register;
    public static final int fragment_route_list = R.layout.fragment_route_list;
    public static final int fragment_shifts = R.layout.fragment_shifts;
    public static final int fragment_vehicle_details = R.layout.fragment_vehicle_details;
    public static final int fragment_web_page = R.layout.fragment_web_page;
    /**
     * Five holder_ layouts, then three further layouts, of which otp_layout is the only one
     * without the layout_ prefix.
     */
    public static final int holder_checkpoint = R.layout.holder_checkpoint;
    public static final int holder_country = R.layout.holder_country;
    public static final int holder_guard_rank = R.layout.holder_guard_rank;
    public static final int holder_panic_alert_notification = R.layout.holder_panic_alert_notification;
    public static final int holder_panic_request = R.layout.holder_panic_request;
    public static final int layout_accept_reject_panic = R.layout.layout_accept_reject_panic;
    public static final int layout_panicked_user_details = R.layout.layout_panicked_user_details;
    public static final int otp_layout = R.layout.otp_layout;
}
