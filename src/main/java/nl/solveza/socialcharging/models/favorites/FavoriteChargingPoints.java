package nl.solveza.socialcharging.models.favorites;

import java.util.List;

/**
 * Model used to map request response containing a list of favorite charging points.
 */
public class FavoriteChargingPoints {

    /**
     * Stays null, not empty, when the response has no content key.
     */
    public List<FavoriteChargingPoint> content;

}
