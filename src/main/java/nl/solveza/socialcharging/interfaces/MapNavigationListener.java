/*
 * Listener with one no-argument method for each map navigation button: menu, favourite charging
 * points, location search, user location and current charging point.
 */
package nl.solveza.socialcharging.interfaces;

public interface MapNavigationListener
{
    void menuButtonClicked();

    void favoriteChargingPointsButtonClicked();

    void locationSearchButtonClicked();

    void currentUserLocationButtonClicked();

    void currentChargingPointButtonClicked();
}
