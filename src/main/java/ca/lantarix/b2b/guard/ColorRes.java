/*
 * Gives four color resource ids from the generated R class as constants of the same names; each
 * field only repeats R's value.
 */
package ca.lantarix.b2b.guard;

/**
 * Color resource ids used in this project.
 */
public final class ColorRes {
    public static final int colorAccent_80 = R.color.colorAccent_80;
    public static final int cyan300 = R.color.cyan300;
    public static final int profileGenderSpinnerTextColor = R.color.profileGenderSpinnerTextColor;
    public static final int routeListItemTextColor = R.color.routeListItemTextColor;
}
