/*
 * Response wrapper that maps the "data" object to one smart user info record.
 */
package nl.solveza.socialcharging.rest.dto;

import com.google.gson.annotations.SerializedName;

import nl.solveza.socialcharging.models.smart.SmartUserInfo;

public class SmartUserInfoData {
    @SerializedName("data")
    public SmartUserInfo userInfo;
}
