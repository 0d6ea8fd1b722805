/*
 * A user's EV provider and card code, read from the JSON keys ev and card_code.
 */
package nl.solveza.socialcharging.models.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * User, EV provider
 */
public class UserEVProvider implements Serializable {

    @SerializedName("ev")
    public String evProvider;
    @SerializedName("card_code")
    public String cardNumber;

}
