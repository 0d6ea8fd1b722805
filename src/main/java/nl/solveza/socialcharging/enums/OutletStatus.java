/*
 * Turns an outlet's API status string, plus who occupies it, into a display status with a label
 * and a color. fromApi matches the string against each constant's API name without case, falling
 * back to UNKOWN. It then splits OCCUPIED by occupant: the owner's own session becomes
 * OCCUPIED_BY_LOGGED_IN_USER, and another user's becomes OCCUPIED_BY_KNOWN_USER. toString returns
 * the API name.
 */
package nl.solveza.socialcharging.enums;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.models.availability.AvailabilityUser;
import nl.solveza.socialcharging.models.user.User;

public enum OutletStatus {
    UNKOWN("unkown", R.string.status_unkown, R.color.status_unkown),
    AVAILABLE("available", R.string.status_available, R.color.status_available),
    OCCUPIED("occupied", R.string.status_occupied, R.color.status_occupied),
    FAILURE("failure", R.string.status_broken, R.color.status_broken),
    OCCUPIED_BY_KNOWN_USER("status_occupied_known_user", R.string.status_occupied_known_user, R.color.status_occupied_known_user),
    OCCUPIED_BY_LOGGED_IN_USER("status_occupied_logged_in_user", R.string.status_occupied_logged_in_user, R.color.status_occupied_logged_in_user);

    private int mTextResourceId;
    private int mTextColorId;
    private String mStatusApi;

    private OutletStatus(String statusApi, int textResourceId, int textColorId) {
        mStatusApi = statusApi;
        this.mTextResourceId = textResourceId;
        this.mTextColorId = textColorId;
    }

    public int getTextResourceId() {
        return mTextResourceId;
    }

    public int getTextColorId() {
        return mTextColorId;
    }

    public static OutletStatus fromApi(String statusApi, AvailabilityUser availabilityUser, User owner) {
        OutletStatus status = UNKOWN;

        // The loop does not stop at a match. A null statusApi matches nothing, because
        // equalsIgnoreCase returns false for null.
        for (OutletStatus outletStatus : OutletStatus.values()) {
            if (outletStatus.getStatusApi().equalsIgnoreCase(statusApi)) {
                status = outletStatus;
            }
        }

        if (status == OutletStatus.OCCUPIED) {
            // Without both an occupant and an owner, the status stays plain OCCUPIED. Example:
            // occupant id 7 and owner id 7 give OCCUPIED_BY_LOGGED_IN_USER, while owner id 8 gives
            // OCCUPIED_BY_KNOWN_USER.
            if (availabilityUser != null && owner != null) {
                if (availabilityUser.getUserId() == owner.userId) {
                    status = OCCUPIED_BY_LOGGED_IN_USER;
                } else {
                    status = OCCUPIED_BY_KNOWN_USER;
                }
            }
        }

        return status;
    }

    private String getStatusApi() {
        return mStatusApi;
    }

    @Override
    public String toString() {
        return mStatusApi;
    }
}
