/*
 * Response wrapper whose "data" object holds the car make and provider indexes.
 */
package nl.solveza.socialcharging.rest.dto;

import com.google.gson.annotations.SerializedName;

public class CarsData {
    @SerializedName("data")
    public CarsIndexData carsIndexData;
}
