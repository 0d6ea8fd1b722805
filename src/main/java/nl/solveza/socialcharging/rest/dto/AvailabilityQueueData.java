/*
 * Response wrapper whose "data" array is parsed into the queue entries of a charging region.
 */
package nl.solveza.socialcharging.rest.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.solveza.socialcharging.models.availability.AvailabilityQueue;

public class AvailabilityQueueData {
    @SerializedName("data")
    public List<AvailabilityQueue> list;
}
