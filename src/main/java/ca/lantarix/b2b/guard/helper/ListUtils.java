package ca.lantarix.b2b.guard.helper;

import ca.lantarix.b2b.guard.model.Country;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /** The list itself, or a new mutable empty list when it is null. */
    public static <T> List<T> emptyIfNull(List<T> list) {
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Returns the given instance when it is not null, so later changes reach the caller's list.
     */
    public static <T> ArrayList<T> nullToEmptyArrayList(ArrayList<T> list) {
        return list == null ? new ArrayList<>() : list;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /**
     * A null list has nothing, so this is false even when count is 0.
     */
    public static boolean hasAtLeast(List<?> list, int count) {
        return list != null && list.size() >= count;
    }

    /** Replaces the content of the destination with the source's, which may be null. */
    public static <T> void replaceAll(List<T> destination, List<? extends T> source) {
        // The destination must not be null. Passing the same list as both arguments empties it,
        // because clearing comes first.
        destination.clear();
        if (source != null) {
            destination.addAll(source);
        }
    }

    /** The countries read from the data file without null entries; empty when nothing was read. */
    public static List<Country> sanitize(List<Country> countries) {
        List<Country> result = new ArrayList<>();
        for (Country country : emptyIfNull(countries)) {
            if (country != null) {
                result.add(country);
            }
        }
        return result;
    }
}
