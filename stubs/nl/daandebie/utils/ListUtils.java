package nl.daandebie.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the private nl.daandebie.utils library's ListUtils, written from the app's calls.
 */
public class ListUtils {

    /**
     * True for null or an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True for null or an empty map.
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
