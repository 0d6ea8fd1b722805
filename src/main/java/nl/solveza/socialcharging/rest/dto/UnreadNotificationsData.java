/*
 * Response wrapper that maps the "data" object to an UnreadNotifications object.
 */
package nl.solveza.socialcharging.rest.dto;

import com.google.gson.annotations.SerializedName;

import nl.solveza.socialcharging.models.user.UnreadNotifications;

public class UnreadNotificationsData {
    @SerializedName("data")
    public UnreadNotifications unreadNotifications;
}
