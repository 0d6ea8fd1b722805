/*
 * A smart form whose JSON fields array becomes fieldList, a list of questions.
 */
package nl.solveza.socialcharging.models.smart;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Smart form
 */
public class SmartForm implements Serializable {

    @SerializedName("fields")
    public List<SmartFormField> fieldList;

    /**
     * Starts with an empty list so fieldList is not null when the JSON has no fields key.
     */
    public SmartForm() {
        this.fieldList = new ArrayList<>();
    }

}
