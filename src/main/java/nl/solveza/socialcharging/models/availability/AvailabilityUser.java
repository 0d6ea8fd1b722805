/*
 * Holds a user's public data as nested in outlet sessions and queue entries: id, EV type, username
 * and avatar. It has no @PrimaryKey, so Realm keeps a separate copy of the same user for each
 * parent record.
 */
package nl.solveza.socialcharging.models.availability;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

public class AvailabilityUser extends RealmObject implements Serializable
{
    @SerializedName("id")
    private long userId;

    @SerializedName("ev_type")
    private String evType;

    private String username;
    /**
     * AvailabilityMarker only checks that this is non-empty, then builds the avatar URL from
     * userId.
     */
    private String avatar;

    /**
     * Getters & Setters
     */

    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    /**
     * evType has no setter, so only deserialization or Realm fills it.
     */
    public String getEvType()
    {
        return evType;
    }
}
