/*
 * Holds a start and end time that Realm can store; Gson maps them by field name, and nothing
 * checks that end comes after start.
 */
package nl.solveza.socialcharging.models.availability;

import io.realm.RealmObject;

import java.io.Serializable;

public class AvailabilityChargingDetails extends RealmObject implements Serializable
{
    private long start;
    private long end;

    /**
     * Getters & Setters
     */

    public long getStart()
    {
        return start;
    }

    public void setStart(long start)
    {
        this.start = start;
    }

    public long getEnd()
    {
        return end;
    }

    public void setEnd(long end)
    {
        this.end = end;
    }
}
