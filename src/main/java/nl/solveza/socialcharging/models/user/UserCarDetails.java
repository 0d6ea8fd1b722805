package nl.solveza.socialcharging.models.user;

import java.io.Serializable;

/**
 * Model for the car data encapsuled by a {@link UserDetail}
 */
public class UserCarDetails implements Serializable {

    /**
     * Plain fields only; strings stay null and capacity stays 0 when absent.
     */
    public String make;
    public String model;
    public String registration;
    public float capacity;

}
