/*
 * One question in a smart form: a name, question text, a type, an optional numeric default from
 * the JSON default key and choices from options.
 */
package nl.solveza.socialcharging.models.smart;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Smart form, field
 */
public class SmartFormField implements Serializable {

    public String name;
    public String question;
    public String type;
    /**
     * Boxed Double, so a missing default stays null instead of becoming 0.
     */
    @SerializedName("default")
    public Double defaultValue;
    @SerializedName("options")
    public List<SmartFormFieldOption> optionList;

}
