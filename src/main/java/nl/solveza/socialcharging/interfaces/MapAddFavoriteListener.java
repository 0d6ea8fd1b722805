/*
 * Listener for the add-favourite map flow: confirming passes the title, position, radius and
 * affected cluster items, and cancelling passes nothing.
 */
package nl.solveza.socialcharging.interfaces;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import nl.solveza.socialcharging.ui.views.lists.ChargingPointClusterItem;

public interface MapAddFavoriteListener
{
    void addFavoriteLocationClicked(String title, LatLng latLng, float radius, List<ChargingPointClusterItem> items);

    void cancelFavoriteLocationClicked();
}
