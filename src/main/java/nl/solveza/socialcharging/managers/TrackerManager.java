/*
 * Holds the screen-name paths that are reported when a screen is shown. Fixed screens are public
 * constants. Point detail screens are private templates with an "{:id}" token, and callers turn
 * them into full paths through static methods that put a region id in that token.
 */
package nl.solveza.socialcharging.managers;

/**
 * Tracker screen name helper
 *
 */
public class TrackerManager
{
    // Screen names

    // General screens
    public static final String SCREEN_MAP = "android/map";
    /**
     * The paths share the "android/" prefix and use slash-separated segments, so nested screens
     * such as the account ones extend their parent's path.
     */
    public static final String SCREEN_LOCATIONS = "android/locations";
    public static final String SCREEN_CHATS = "android/chats";
    public static final String SCREEN_ACTIONS = "android/actions";
    public static final String SCREEN_ACCOUNT = "android/account";
    public static final String SCREEN_ABOUT = "android/about";

    // Splash screens
    public static final String SCREEN_SPLASH = "android/splash";

    // Onboarding screens
    public static final String SCREEN_ONBOARDING = "android/onboarding";
    /**
     * Page constants count from zero but their paths count from one: SCREEN_ONBOARDING_TOUR_PAGE_0
     * is "android/onboarding/tour/1" and PAGE_4 is "android/onboarding/tour/5".
     */
    public static final String SCREEN_ONBOARDING_TOUR_PAGE_0 = "android/onboarding/tour/1";
    public static final String SCREEN_ONBOARDING_TOUR_PAGE_1 = "android/onboarding/tour/2";
    public static final String SCREEN_ONBOARDING_TOUR_PAGE_2 = "android/onboarding/tour/3";
    public static final String SCREEN_ONBOARDING_TOUR_PAGE_3 = "android/onboarding/tour/4";
    public static final String SCREEN_ONBOARDING_TOUR_PAGE_4 = "android/onboarding/tour/5";
    public static final String SCREEN_ONBOARDING_READY = "android/onboarding/ready";

    // Account screens
    public static final String SCREEN_LOGIN = "android/login";
    public static final String SCREEN_ACCOUNT_CREATE = "android/account/create";
    public static final String SCREEN_ACCOUNT_CREATED = "android/account/created";
    public static final String SCREEN_LEGAL = "android/legal";
    public static final String SCREEN_FEEDBACK = "android/feedback";
    public static final String SCREEN_FAQ = "android/faq";
    public static final String SCREEN_AVATAR = "android/account/avatar";
    public static final String SCREEN_ACCOUNT_CAR = "android/account/car";
    public static final String SCREEN_ACCOUNT_LICENSE_PLATE = "android/account/license_plate";
    public static final String SCREEN_ACCOUNT_CARD_NUMBER = "android/account/card_number";

    // Point detail screens
    private static final String SCREEN_POINT_DETAIL_STATUS = "android/point/{:id}/status";
    /**
     * Each template has exactly one "{:id}" token. The templates are private so callers get a path
     * with the id filled in through the methods below.
     */
    private static final String SCREEN_POINT_DETAIL_UPDATES = "android/point/{:id}/updates";
    private static final String SCREEN_POINT_CORPORATE_DETAIL_OUTLETS = "android/point/corporate/{:id}/outlets";
    private static final String SCREEN_POINT_CORPORATE_DETAIL_QUEUE = "android/point/corporate/{:id}/queue";
    private static final String SCREEN_POINT_CORPORATE_DETAIL_LOCATION = "android/point/corporate/{:id}/location";

    /**
     * For example, regionId 42 gives "android/point/42/status".
     */
    public static String getScreenPointDetailStatus(long regionId)
    {
        // String.replace changes every occurrence of the token and needs no regex escaping of the
        // braces. A negative id such as -3 gives "android/point/-3/status".
        return SCREEN_POINT_DETAIL_STATUS.replace("{:id}", String.valueOf(regionId));
    }
    public static String getScreenPointDetailUpdates(long regionId)
    {
        // For example, regionId 15 gives "android/point/15/updates".
        return SCREEN_POINT_DETAIL_UPDATES.replace("{:id}", String.valueOf(regionId));
    }
    public static String getScreenPointCorporateDetailOutlets(long regionId)
    {
        // For example, regionId 7 gives "android/point/corporate/7/outlets".
        return SCREEN_POINT_CORPORATE_DETAIL_OUTLETS.replace("{:id}", String.valueOf(regionId));
    }
    public static String getScreenPointCorporateDetailQueue(long regionId)
    {
        // For example, regionId 7 gives "android/point/corporate/7/queue".
        return SCREEN_POINT_CORPORATE_DETAIL_QUEUE.replace("{:id}", String.valueOf(regionId));
    }
    public static String getScreenPointCorporateDetailLocation(long regionId)
    {
        // For example, regionId 120 gives "android/point/corporate/120/location".
        return SCREEN_POINT_CORPORATE_DETAIL_LOCATION.replace("{:id}", String.valueOf(regionId));
    }
}
