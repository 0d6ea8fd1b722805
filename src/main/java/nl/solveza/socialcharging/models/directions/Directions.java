/*
 * Top-level directions result: status, optional error message and candidate routes.
 */
package nl.solveza.socialcharging.models.directions;

import java.util.List;

public class Directions {

    public String status;
    public String error_message;

    public List<Route> routes;

}
