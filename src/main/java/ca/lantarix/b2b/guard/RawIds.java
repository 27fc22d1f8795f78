package ca.lantarix.b2b.guard;

/**
 * Raw resource ids of the sounds and data files.
 */
public final class RawIds {
    /**
     * Each mirrors the R.raw id of the same name.
     */
    public static final int countrycodes = R.raw.countrycodes;
    public static final int panic_alert_sound = R.raw.panic_alert_sound;
}
