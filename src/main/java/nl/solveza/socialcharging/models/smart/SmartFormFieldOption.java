/*
 * A labelled choice whose value may hold any JSON value type.
 */
package nl.solveza.socialcharging.models.smart;

import java.io.Serializable;

/**
 * Smart form, field option
 */
public class SmartFormFieldOption implements Serializable {

    public String label;
    public Object value;

}
