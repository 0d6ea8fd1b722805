/*
 * Smart charging data for a user: the JSON id, charging_region_id and form keys fill smartId,
 * chargingRegionId and the nested SmartForm.
 */
package nl.solveza.socialcharging.models.smart;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Smart user info
 */
public class SmartUserInfo implements Serializable {

    @SerializedName("id")
    public long smartId;
    @SerializedName("charging_region_id")
    public long chargingRegionId;
    @SerializedName("form")
    public SmartForm form;

}
