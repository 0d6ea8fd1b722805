/*
 * One leg of a route, holding its travel duration.
 */
package nl.solveza.socialcharging.models.directions;

public class Leg {

    public Duration duration;

}
