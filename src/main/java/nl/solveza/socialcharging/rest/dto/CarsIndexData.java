/*
 * Parsed body of the car list response: car makes and EV providers, each keyed by the member names
 * of their JSON objects.
 */
package nl.solveza.socialcharging.rest.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

import nl.solveza.socialcharging.models.car.CarMake;

public class CarsIndexData {
    @SerializedName("list")
    public HashMap<String, CarMake> carIndex;

    @SerializedName("evproviders")
    public HashMap<String, EVProviderData> evProviderIndex;

    /**
     * Boxed fields stay null when the JSON omits them, where primitives would default to zero.
     */
    public static class EVProviderData implements Serializable {
        public String name;
        public Integer position;

        @SerializedName("start_price") public Double startPrice;
        @SerializedName("kwh_price") public Double kwhPrice;

        @SerializedName("code_format") public String codeFormat;
    }
}
