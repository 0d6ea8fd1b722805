/*
 * Travel duration as display text plus an integer value.
 */
package nl.solveza.socialcharging.models.directions;

public class Duration {

    public String text;
    public int value;

}
