/*
 * Builds the state for one region's map marker from an optional Availability: a status from
 * ChargingPointStatus.fromApi, and a user flag and avatar URL taken from the outlets' sessions. It
 * is not a Realm object, and all its values are fixed in the constructor.
 */
package nl.solveza.socialcharging.models.availability;

import nl.daandebie.utils.ListUtils;
import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.enums.ChargingPointStatus;
import nl.solveza.socialcharging.helpers.ImageResizeHelper;
import nl.solveza.socialcharging.utils.DimensionUtils;

public class AvailabilityMarker
{
    private long mRegionId;
    private ChargingPointStatus mChargingPointStatus;
    private int mUserCount;
    private String mUserAvatar;

    public AvailabilityMarker(long regionId, Availability availability)
    {
        // These defaults stay in place when availability is null: status UNKNOWN, no user and no
        // avatar.
        mChargingPointStatus = ChargingPointStatus.UNKNOWN;
        mUserCount = 0;
        mUserAvatar = null;

        mRegionId = regionId;

        if (availability != null)
        {
            mChargingPointStatus = ChargingPointStatus.fromApi(availability);

            if (!ListUtils.isEmpty(availability.getOutletList()))
            {
                for (AvailabilityOutlet outlet : availability.getOutletList())
                {
                    AvailabilityUserSession session = outlet.getAvailabilityUserSession();

                    if (session != null)
                    {
                        AvailabilityUser user = session.getAvailabilityUser();
                        if (user != null)
                        {
                            // This acts as a flag, not a count: it becomes 1 once any outlet has a
                            // session user, however many users there are.
                            mUserCount = 1;

                            // A later outlet whose user has an avatar overwrites an earlier URL,
                            // so the last one wins. A user without an avatar leaves the earlier
                            // URL as it is.
                            if (! StringUtils.isEmpty(user.getAvatar()))
                            {
                                // The size passes through DimensionUtils.dpToPx as pixels for 34
                                // dp, and the URL is built from the user id rather than from the
                                // avatar string.
                                int resizeSize = DimensionUtils.dpToPx(34);
                                mUserAvatar = ImageResizeHelper.getAvatarResizedUrl(user.getUserId(), resizeSize);
                            }
                        }
                    }
                }
            }
        }
    }

    public long getRegionId()
    {
        return mRegionId;
    }

    public ChargingPointStatus getChargingPointStatus()
    {
        return mChargingPointStatus;
    }

    public int getUserCount()
    {
        return mUserCount;
    }

    public String getUserAvatar()
    {
        return mUserAvatar;
    }
}
