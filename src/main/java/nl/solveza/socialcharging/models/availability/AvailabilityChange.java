/*
 * Holds one status change: an id, a status string and the time it was refreshed, read from
 * refreshed_at.
 */
package nl.solveza.socialcharging.models.availability;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

public class AvailabilityChange extends RealmObject implements Serializable
{
    private long id;
    private String status;

    @SerializedName("refreshed_at")
    private long refreshedAt;

    /**
     * Getters & Setters
     */

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public long getRefreshedAt()
    {
        return refreshedAt;
    }

    public void setRefreshedAt(long refreshedAt)
    {
        this.refreshedAt = refreshedAt;
    }
}
