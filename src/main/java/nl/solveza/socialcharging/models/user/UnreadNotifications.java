/*
 * Counts of unread actions and unread chats, read from the JSON unread_actions and unread_chats
 * keys.
 */
package nl.solveza.socialcharging.models.user;

import com.google.gson.annotations.SerializedName;

/**
 * Unread notifications
 */
public class UnreadNotifications {

    @SerializedName("unread_actions")
    public int unreadActions;
    @SerializedName("unread_chats")
    public int unreadChats;

}
