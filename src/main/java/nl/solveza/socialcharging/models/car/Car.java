/*
 * Plain serializable record of a car's make, model name and float capacity.
 */
package nl.solveza.socialcharging.models.car;

import java.io.Serializable;

public class Car implements Serializable{
    public String make;
    public String model;
    public float capacity;
}
