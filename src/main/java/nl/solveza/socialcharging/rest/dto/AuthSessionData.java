/*
 * Response wrapper whose "content" array is parsed into a list of users.
 */
package nl.solveza.socialcharging.rest.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nl.solveza.socialcharging.models.user.User;

public class AuthSessionData {
    @SerializedName("content")
    public List<User> userList;
}
