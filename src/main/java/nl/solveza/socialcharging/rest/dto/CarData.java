/*
 * Response wrapper that maps the "data" object to a single car.
 */
package nl.solveza.socialcharging.rest.dto;

import com.google.gson.annotations.SerializedName;

import nl.solveza.socialcharging.models.car.Car;

public class CarData {
    @SerializedName("data")
    public Car car;
}
