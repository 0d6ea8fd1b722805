/*
 * Holds the availability snapshot for one charging region as a Realm record keyed by region id, so
 * there is one row per region. Gson fills the status counts and the outlet and queue lists from
 * JSON. AvailabilityMarker reads this to choose a marker status and find users on outlets.
 */
package nl.solveza.socialcharging.models.availability;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Availability extends RealmObject implements Serializable
{
    /**
     * Because regionId is the primary key, a newer snapshot for the same region replaces the
     * stored one on an update instead of adding a second row.
     */
    @SerializedName("charging_region_id")
    @PrimaryKey
    private long regionId;

    /**
     * Nothing here checks that available, occupied, failure and unknown add up to total.
     */
    private int total;
    private int available;
    private int occupied;
    private int failure;
    private int unknown;

    /**
     * The list is null when the JSON has no outlets key, which is why AvailabilityMarker checks it
     * with ListUtils.isEmpty before looping.
     */
    @SerializedName("outlets")
    private RealmList<AvailabilityOutlet> outletList;
    @SerializedName("queue")
    private RealmList<AvailabilityQueue> queueList;

    /**
     * Without a SerializedName, Gson maps this from a key named timestamp; it can also be set
     * through setTimestamp.
     */
    private long timestamp;

    /**
     * Getters & setters
     */

    public long getRegionId()
    {
        return regionId;
    }

    public void setRegionId(long regionId)
    {
        this.regionId = regionId;
    }

    public int getTotal()
    {
        return total;
    }

    public void setTotal(int total)
    {
        this.total = total;
    }

    public int getAvailable()
    {
        return available;
    }

    public void setAvailable(int available)
    {
        this.available = available;
    }

    public int getOccupied()
    {
        return occupied;
    }

    public void setOccupied(int occupied)
    {
        this.occupied = occupied;
    }

    public int getFailure()
    {
        return failure;
    }

    public void setFailure(int failure)
    {
        this.failure = failure;
    }

    public int getUnknown()
    {
        return unknown;
    }

    public void setUnknown(int unknown)
    {
        this.unknown = unknown;
    }

    /**
     * Neither list has a setter, so they are filled only by deserialization or by Realm.
     */
    public RealmList<AvailabilityOutlet> getOutletList()
    {
        return outletList;
    }

    public RealmList<AvailabilityQueue> getQueueList()
    {
        return queueList;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }
}
