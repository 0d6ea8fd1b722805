/*
 * Serializable model entry pairing a model name with a float capacity.
 */
package nl.solveza.socialcharging.models.car;

import java.io.Serializable;

public class CarModel implements Serializable{
    public String name;
    public float capacity;
}
