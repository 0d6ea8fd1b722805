/*
 * Map cluster item for one charging point. The position, region id, corporate flag and group icon
 * are fixed by the constructor. An availability marker can be attached later, and the status is
 * derived from it.
 */
package nl.solveza.socialcharging.ui.views.lists;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import nl.solveza.socialcharging.enums.ChargingPointStatus;
import nl.solveza.socialcharging.models.availability.AvailabilityMarker;

public class ChargingPointClusterItem implements ClusterItem {

    private long mRegionId;
    private LatLng mLatLng;
    private boolean mCorporate;
    private String mGroupIcon;
    /**
     * Null until setAvailabilityMarker is called. Callers of getAvailabilityMarker must allow for
     * that.
     */
    private AvailabilityMarker mAvailabilityMarker;

    public ChargingPointClusterItem(long regionId, LatLng latLng, boolean corporate, String groupIcon) {
        mRegionId = regionId;

        mLatLng = latLng;
        this.mCorporate = corporate;
        this.mGroupIcon = groupIcon;
    }

    @Override
    public LatLng getPosition() {
        return mLatLng;
    }

    public long getRegionId() {
        return mRegionId;
    }

    public AvailabilityMarker getAvailabilityMarker() {
        return mAvailabilityMarker;
    }

    /**
     * Falls back to UNKNOWN when no marker has been set, so callers always get a status rather
     * than null.
     */
    public ChargingPointStatus getChargingPointStatus() {
        if (mAvailabilityMarker != null) {
            return mAvailabilityMarker.getChargingPointStatus();
        }

        return ChargingPointStatus.UNKNOWN;
    }

    public void setAvailabilityMarker(AvailabilityMarker availabilityMarker) {
        mAvailabilityMarker = availabilityMarker;
    }

    public boolean getCorporate() {
        return mCorporate;
    }

    public String getGroupIcon() {
        return mGroupIcon;
    }
}
