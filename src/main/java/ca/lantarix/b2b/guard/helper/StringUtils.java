/*
 * Static helpers for building query URLs, title-casing text, normalising phone numbers through
 * libphonenumber, parsing integers with a fallback, and null-tolerant emptiness and equality
 * checks. Phone parsing uses COUNTRY_CODE as the region for numbers without an international
 * prefix; COUNTRY_CODE is read once from the default locale when the class loads.
 */
package ca.lantarix.b2b.guard.helper;

import android.net.Uri;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import ca.lantarix.b2b.guard.util.DebugLog;

import java.util.HashMap;
import java.util.Locale;

/**
 * Small string formatting and normalization helpers used across the app.
 */
public final class StringUtils {
    public static final String COUNTRY_CODE = Locale.getDefault().getCountry();

    private static final String TAG = StringUtils.class.getSimpleName();

    private StringUtils() {
    }

    public static String buildUrl(String url, HashMap<String, String> parameters) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Each map entry is appended and encoded by Uri.Builder, e.g. "api/list" with {page=2}
        // gives "api/list?page=2". HashMap iteration order is unspecified, so the order of several
        // parameters can vary.
        for (String parameter : parameters.keySet()) {
            builder.appendQueryParameter(parameter, parameters.get(parameter));
        }
        return builder.build().toString();
    }

    public static String toTitleCase(String input, boolean forceLowercase, char... delimiters) {
        if (forceLowercase) {
            input = nullToEmpty(input).toLowerCase();
        }
        // A null delimiter array means whitespace splits words (see isDelimiter), while an empty
        // array returns the input unchanged. For example, "john o'neil" with delimiters ' ' and
        // '\'' gives "John O'Neil".
        int delimiterLength = delimiters == null ? -1 : delimiters.length;
        if (isEmpty(input) || delimiterLength == 0) {
            return input;
        }
        char[] buffer = input.toCharArray();
        boolean capitalizeNext = true;
        for (int i = 0; i < buffer.length; i++) {
            char ch = buffer[i];
            if (isDelimiter(ch, delimiters)) {
                capitalizeNext = true;
            } else if (capitalizeNext) {
                buffer[i] = Character.toTitleCase(ch);
                capitalizeNext = false;
            }
        }
        return new String(buffer);
    }

    public static String normalizePhone(String rawPhone) {
        try {
            // Only numbers starting with + or 0 are parsed, and the national number drops the
            // country code, so "+14165550100" becomes "4165550100". All other input is returned as
            // is.
            if (rawPhone != null && (rawPhone.startsWith("+") || rawPhone.startsWith("0"))) {
                rawPhone = String.valueOf(PhoneNumberUtil.getInstance().parse(rawPhone, COUNTRY_CODE).getNationalNumber()).trim();
            }
        } catch (NumberParseException e) {
            DebugLog.logThrowable(TAG, e);
            // rawPhone is non-null here because parse only runs on non-null input. Unparseable
            // input shorter than 5 characters becomes empty, and longer input is kept unchanged.
            if (rawPhone.length() < 5) {
                return "";
            }
        }
        return nullToEmpty(rawPhone);
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        int result = defaultValue;
        try {
            // Null or non-numeric text throws NumberFormatException, which is logged and leaves
            // the default in place, e.g. "42" gives 42 and "4x" gives defaultValue.
            result = Integer.parseInt(text);
        } catch (Exception e) {
            DebugLog.logThrowable(TAG, e);
        }
        return result;
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static boolean isDelimiter(char ch, char[] delimiters) {
        if (delimiters == null) {
            return Character.isWhitespace(ch);
        }
        for (char delimiter : delimiters) {
            if (ch == delimiter) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String defaultIfNull(String value, String fallback) {
        return value == null ? fallback : value;
    }

    public static boolean equalsTrimmed(String a, String b) {
        return a != null && a.trim().equals(b.trim());
    }
}
