package nl.solveza.socialcharging.models.availability;

/**
 * Holds a user's charging status: the user, a status text, battery level, start time, label and
 * power. Unlike the other availability types, it extends neither RealmObject nor Serializable, so
 * Realm cannot store it and it cannot travel as a Serializable extra.
 */
public class AvailabilityStatus
{
    private AvailabilityUser user;
    private String status;
    /**
     * The battery value is a plain int with no range check in this class.
     */
    private int battery;
    private long since;
    private String label;
    /**
     * The power value is a float, so fractional values are kept. Nothing here checks its sign or
     * its size.
     */
    private float power;

    /**
     * Getters & Setters
     */

    public AvailabilityUser getUser()
    {
        return user;
    }

    public void setUser(AvailabilityUser user)
    {
        this.user = user;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public int getBattery()
    {
        return battery;
    }

    public void setBattery(int battery)
    {
        this.battery = battery;
    }

    public long getSince()
    {
        return since;
    }

    public void setSince(long since)
    {
        this.since = since;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public float getPower()
    {
        return power;
    }

    public void setPower(float power)
    {
        this.power = power;
    }
}
