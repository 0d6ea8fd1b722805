/*
 * Title and radius nested inside a favorite charging point's interaction_details.
 */
package nl.solveza.socialcharging.models.favorites;

import java.io.Serializable;

public class FavoriteChargingPointDetail implements Serializable {

    public String title;
    public float radius;

}
