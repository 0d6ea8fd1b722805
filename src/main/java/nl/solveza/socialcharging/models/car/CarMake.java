/*
 * Serializable car make with its name and a map from string keys to CarModel entries.
 */
package nl.solveza.socialcharging.models.car;

import java.io.Serializable;
import java.util.HashMap;

public class CarMake implements Serializable{
    public String name;
    public HashMap<String, CarModel> models;
}
