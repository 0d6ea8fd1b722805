/*
 * Response wrapper whose "data" array is parsed into the user's favorite charging regions.
 */
package nl.solveza.socialcharging.rest.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.solveza.socialcharging.models.favorites.FavoriteChargingRegion;

public class FavoriteChargingRegionsData {
    @SerializedName("data")
    public List<FavoriteChargingRegion> list;
}
