/*
 * Receives the new favorite state after a toggle succeeds on the server.
 */
package nl.solveza.socialcharging.ui.views.favorite;

public interface FavoriteChargingRegionViewListener {
    void favoriteStateChanged(boolean isFavorite);
}
