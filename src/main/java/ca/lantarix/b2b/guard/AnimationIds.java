/*
 * Gives the four slide animation resource ids from the generated R class as constants of the same
 * names; each field only repeats R's value.
 */
package ca.lantarix.b2b.guard;

/**
 * Animation resource ids used in this project.
 */
public final class AnimationIds {
    public static final int slide_in_left = R.anim.slide_in_left;
    public static final int slide_in_right = R.anim.slide_in_right;
    public static final int slide_out_left = R.anim.slide_out_left;
    public static final int slide_out_right = R.anim.slide_out_right;
}
