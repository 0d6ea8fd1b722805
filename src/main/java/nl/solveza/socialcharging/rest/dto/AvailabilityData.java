/*
 * Response wrapper holding a timestamp and the "data" array, parsed as availability entries.
 */
package nl.solveza.socialcharging.rest.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.solveza.socialcharging.models.availability.Availability;

public class AvailabilityData {
    public long timestamp;
    @SerializedName("data")
    public List<Availability> list;
}
