/*
 * Holds one outlet of a charging region: its id, label, status text, refresh time and an optional
 * session for the user charging there. AvailabilityMarker walks these outlets and follows the
 * session to find a user.
 */
package nl.solveza.socialcharging.models.availability;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

public class AvailabilityOutlet extends RealmObject implements Serializable
{
    /**
     * The JSON key is id. The value is a String here, while the region and queue ids are numbers.
     */
    @SerializedName("id")
    private String outletId;

    private String label;
    /**
     * The status is kept as the raw text from the API, and no check is made against a fixed set of
     * values.
     */
    private String status;

    @SerializedName("refreshed_at")
    private long refreshedAt;

    /**
     * This is null when the JSON has no user_session, and AvailabilityMarker skips those outlets.
     */
    @SerializedName("user_session")
    private AvailabilityUserSession availabilityUserSession;

    /**
     * Getters & setters
     */

    public String getOutletId()
    {
        return outletId;
    }

    public void setOutletId(String outletId)
    {
        this.outletId = outletId;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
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

    public AvailabilityUserSession getAvailabilityUserSession()
    {
        return availabilityUserSession;
    }

    public void setAvailabilityUserSession(AvailabilityUserSession availabilityUserSession)
    {
        this.availabilityUserSession = availabilityUserSession;
    }
}
