package nl.solveza.socialcharging.models.car;

import java.io.Serializable;

/**
 * One row of the list picker: the key that is sent back, and the value that is shown. The
 * "unknown" row has the key "".
 */
public class ChooseListItem implements Serializable {
    private String key;
    private String value;

    public ChooseListItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
