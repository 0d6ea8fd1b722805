/*
 * Listener for actions on a selected charging region. Most buttons pass the ChargingRegion,
 * private chat passes an AvailabilityUser, the drive-time text passes a ready-made maps Intent,
 * and the favourite toggle passes its new state.
 */
package nl.solveza.socialcharging.interfaces;

import android.content.Intent;

import nl.solveza.socialcharging.models.availability.AvailabilityUser;
import nl.solveza.socialcharging.models.charging.ChargingRegion;

public interface MapChargingPointListener
{
    void corporateRegionHeaderClicked(ChargingRegion region);

    void driveTimeTextClicked(Intent googleMapsIntent);

    void outletListItemClicked(ChargingRegion region);

    void viewQueueButtonClicked(ChargingRegion region);

    void checkinButtonClicked(ChargingRegion region);

    void checkoutButtonClicked(ChargingRegion region);

    void chatButtonClicked(ChargingRegion region);

    void chatPrivateButtonClicked(AvailabilityUser user);

    void chargingPointCloseClicked();

    void chargingRegionFavoriteStateChanged(boolean active);
}
