/*
 * Charging regions from "data" plus a timestamp, returned by the global, corporate and region
 * detail calls.
 */
package nl.solveza.socialcharging.rest.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.solveza.socialcharging.models.charging.ChargingRegion;

public class ChargingRegionsData {
    @SerializedName("data")
    public List<ChargingRegion> list;
    public long timestamp;
}
