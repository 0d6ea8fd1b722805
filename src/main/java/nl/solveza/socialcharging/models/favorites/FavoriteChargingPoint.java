/*
 * A favorite charging point as Gson parses it: the JSON id and charging_region_id keys fill
 * interactionId and regionId, and its title and radius come nested under interaction_details.
 */
package nl.solveza.socialcharging.models.favorites;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FavoriteChargingPoint implements Serializable {

    @SerializedName("id")
    public long interactionId;
    @SerializedName("charging_region_id")
    public long regionId;
    public double lat;
    public double lng;
    public int availableChargingPoints;
    public int totalChargingPoints;
    @SerializedName("interaction_details")
    public FavoriteChargingPointDetail detail;
    public List<Long> regionIdList;

}
