/*
 * Holds a route's overview line as its points string.
 */
package nl.solveza.socialcharging.models.directions;

public class OverviewPolyline {

    public String points;   // encoded polyline

}
