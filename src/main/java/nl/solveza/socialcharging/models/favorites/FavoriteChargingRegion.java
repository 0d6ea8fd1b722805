/*
 * A favorite charging region whose JSON id and charging_region_id keys fill interactionId and
 * regionId, with title, radius and coordinates held flat rather than nested, next to availability
 * counts.
 */
package nl.solveza.socialcharging.models.favorites;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FavoriteChargingRegion implements Serializable {

    @SerializedName("id")
    public long interactionId;
    @SerializedName("charging_region_id")
    public long regionId;
    public String title;
    public double latitude;
    public double longitude;
    public float radius;
    public int availableChargingPoints;
    public int totalChargingPoints;
    public List<Long> regionIdList;

}
