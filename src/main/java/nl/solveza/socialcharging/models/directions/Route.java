package nl.solveza.socialcharging.models.directions;

import java.util.List;

/**
 * A route with its overview polyline and its list of legs.
 */
public class Route {

    public OverviewPolyline overview_polyline;
    public List<Leg> legs;

}
