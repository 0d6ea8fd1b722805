package nl.daandebie.utils;

import java.util.regex.Pattern;

/**
 * Stand-in for the private nl.daandebie.utils library's StringUtils, written from the app's calls.
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * True for an address such as "name@example.com".
     */
    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 7 gives "07", 12 gives "12".
     */
    public static String addLeadingZero(int value) {
        return value >= 0 && value < 10 ? "0" + value : String.valueOf(value);
    }
}
