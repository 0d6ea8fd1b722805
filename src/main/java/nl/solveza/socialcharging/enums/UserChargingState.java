/*
 * Maps an API charging state string to CHARGING, CHECKED_OUT or UNKNOWN, comparing without case.
 */
package nl.solveza.socialcharging.enums;

import nl.daandebie.utils.StringUtils;

public enum UserChargingState {
    CHARGING("charging"),
    CHECKED_OUT("checked_out"),
    UNKNOWN("");

    private String mTitle;

    private UserChargingState(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public static UserChargingState fromApi(String apiState) {
        UserChargingState state = UNKNOWN;

        // Input rejected by the empty check skips the loop and stays UNKNOWN, as does any string
        // that matches no title.
        if (!StringUtils.isEmpty(apiState)) {
            for (UserChargingState cs : values()) {
                if (cs.getTitle().equalsIgnoreCase(apiState)) {
                    state = cs;
                }
            }
        }

        return state;
    }
}
