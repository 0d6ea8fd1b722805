/*
 * Wraps the list of monitored regions read from the JSON data key.
 */
package nl.solveza.socialcharging.models.monitoring;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MonitorRegions {

    @SerializedName("data")
    public List<Region> regionList;

}
