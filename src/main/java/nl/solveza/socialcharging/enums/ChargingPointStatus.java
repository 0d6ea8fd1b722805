/*
 * Maps a charging point's availability counts to a map status, each with a label, a text color and
 * a marker drawable. fromApi picks the status from an Availability. If no outlet is free but one
 * outlet has a user session, the result is OCCUPIED_KNOWN_USER. Otherwise any free outlet gives
 * AVAILABLE, and all outlets occupied or all failed gives OCCUPIED or BROKEN. Every other case,
 * including null or invalid input, is UNKNOWN.
 */
package nl.solveza.socialcharging.enums;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import nl.daandebie.utils.ListUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.models.availability.Availability;

public enum ChargingPointStatus {
    UNKNOWN(R.string.status_unkown, R.color.status_unkown, R.drawable.mkr_unknown),
    AVAILABLE(R.string.status_available, R.color.status_available, R.drawable.mkr_available),
    OCCUPIED(R.string.status_occupied, R.color.status_occupied, R.drawable.mkr_occupied),
    OCCUPIED_KNOWN_USER(R.string.status_occupied, R.color.status_occupied_known_user, R.drawable.mkr_occupied_social),
    BROKEN(R.string.status_broken, R.color.status_broken, R.drawable.mkr_broken);

    private int mTextResourceId;
    private int mTextColorId;
    private int mBitmapResource;

    private BitmapDescriptor mBitmapDescriptor;

    private ChargingPointStatus(int textResourceId, int textColorId, int bitmapResource) {
        this.mTextResourceId = textResourceId;
        this.mTextColorId = textColorId;
        this.mBitmapResource = bitmapResource;
    }

    public int getTextResourceId() {
        return mTextResourceId;
    }

    public int getTextColorId() {
        return mTextColorId;
    }

    public int getBitmapResource() {
        return mBitmapResource;
    }

    /**
     * Built on the first call and kept on the constant, so every later call returns the same
     * descriptor.
     */
    public BitmapDescriptor getBitmapDescriptor() {
        if (mBitmapDescriptor == null) {
            mBitmapDescriptor = BitmapDescriptorFactory.fromResource(mBitmapResource);
        }

        return mBitmapDescriptor;
    }

    public static ChargingPointStatus fromApi(Availability availability) {
        if (availability != null && availability.isValid()) {
            // Check whether one of the outlets is occupied by a known user session
            boolean isUserCheckedIn = false;
            // Sessions are only checked when nothing is free, so a free outlet gives AVAILABLE
            // even if another outlet has a known user.
            if (availability.getAvailable() == 0 && !ListUtils.isEmpty(availability.getOutletList())) {
                for (int i = 0, n = availability.getOutletList().size(); i < n; i++) {
                    if (availability.getOutletList().get(i).getAvailabilityUserSession() != null) {
                        isUserCheckedIn = true;
                    }
                }
            }
            if (isUserCheckedIn) {
                return ChargingPointStatus.OCCUPIED_KNOWN_USER;
            } else {
                if (availability.getAvailable() > 0) {
                    return ChargingPointStatus.AVAILABLE;
                } else {
                    // Example: total 4, available 0, occupied 2 and failure 2 match neither
                    // equality and fall through to UNKNOWN.
                    if (availability.getOccupied() == availability.getTotal()) {
                        return ChargingPointStatus.OCCUPIED;
                    } else if (availability.getFailure() == availability.getTotal()) {
                        return ChargingPointStatus.BROKEN;
                    }
                }
            }
        }

        return ChargingPointStatus.UNKNOWN;
    }
}
