/*
 * One monitored region: the JSON region_id key fills regionId, next to coordinates, a distance and
 * a name.
 */
package nl.solveza.socialcharging.models.monitoring;

import com.google.gson.annotations.SerializedName;

/**
 * Monitoring, Region
 */
public class Region {

    @SerializedName("region_id")
    public long regionId;
    public double latitude;
    public double longitude;
    public float distance;
    public String name;

}
