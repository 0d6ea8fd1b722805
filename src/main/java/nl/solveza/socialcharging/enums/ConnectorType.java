/*
 * Maps connector type names from the API to a connector constant that carries its icon drawable.
 */
package nl.solveza.socialcharging.enums;

import java.io.Serializable;

import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.R;

public enum ConnectorType implements Serializable {
    MENNEKES(R.drawable.stkkr_mennekes),
    SHUKO(R.drawable.stkkr_shuko),
    CHADEMO(R.drawable.stkkr_chademo),
    COMBO(R.drawable.stkkr_combo),
    LE_GRAND(R.drawable.stkkr_legrand),
    YAKAZI(R.drawable.stkkr_yakazi),
    DEFAULT(R.drawable.stkkr_default);

    private int mIcon;

    private ConnectorType(int icon) {
        mIcon = icon;
    }

    public int getIconRes() {
        return mIcon;
    }

    public static ConnectorType fromApi(String typeApi) {
        // Matching ignores case. Input rejected by the empty check, or matching no listed name,
        // returns DEFAULT. Several names share one constant: "cee" and "ceeblauw" give SHUKO, and
        // "j1772" gives YAKAZI.
        if (!StringUtils.isEmpty(typeApi)) {
            if (typeApi.equalsIgnoreCase("mennekes"))
                return MENNEKES;
            else if (typeApi.equalsIgnoreCase("chademo"))
                return CHADEMO;
            else if (typeApi.equalsIgnoreCase("combo"))
                return COMBO;
            else if (typeApi.equalsIgnoreCase("shuko") || typeApi.equalsIgnoreCase("schuko") || typeApi.equalsIgnoreCase("cee") || typeApi.equalsIgnoreCase("ceeblauw"))
                return SHUKO;
            else if (typeApi.equalsIgnoreCase("yazaki") || typeApi.equalsIgnoreCase("j1772"))
                return YAKAZI;
        }

        return DEFAULT;
    }
}
