package nl.solveza.socialcharging.models.user;

import java.io.Serializable;

import nl.solveza.socialcharging.enums.UserDetailType;

/**
 * Generic class holding a single user detail of a given type.
 */
public class UserDetail<T> implements Serializable {

    /**
     * Nothing checks that type matches the runtime class held in details.
     */
    public UserDetailType type;
    public T details;

}
