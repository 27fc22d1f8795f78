package ca.lantarix.b2b.guard.model;

/**
 * Each constant pairs a display label with an integer code. The codes are 0, 1 and 2, and codeOf
 * maps labels back to them.
 */
public enum Gender {

    NOT_DEFINED("Select Gender", 0),
    MALE("Male", 1),
    FEMALE("Female", 2);

    private final int code;
    private final String label;

    Gender(String label, int code) {
        this.label = label;
        this.code = code;
    }

    /**
     * Matches labels ignoring case, so "male" gives 1 and "FEMALE" gives 2. Null, "Select Gender"
     * or any other text falls through to NOT_DEFINED's code 0.
     */
    public static int codeOf(String label) {
        if (MALE.label.equalsIgnoreCase(label)) {
            return MALE.code;
        } else if (FEMALE.label.equalsIgnoreCase(label)) {
            return FEMALE.code;
        } else {
            return NOT_DEFINED.code;
        }
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
