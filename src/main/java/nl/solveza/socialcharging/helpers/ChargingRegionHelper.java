/*
 * Builds a display name for a charging region from its group name and its own name, falling back
 * to the private-region string.
 */
package nl.solveza.socialcharging.helpers;

import android.content.Context;

import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.models.charging.ChargingRegion;

public class ChargingRegionHelper {

    /**
     * With both names present, group "North" and region "Hall 2" give "North Hall 2"; a group
     * alone gives the group name; a null region or a missing group name gives the private string,
     * even when the region has a name.
     */
    public static String getCorporateName(Context context, ChargingRegion chargingRegion) {
        String name = context.getString(R.string.charging_region_private);
        String groupName = null;
        String chargingRegionName = null;

        if (chargingRegion != null) {
            groupName = chargingRegion.getGroup() != null
                    && !StringUtils.isEmpty(chargingRegion.getGroup().realmGet$name()) ? chargingRegion.getGroup().realmGet$name() : null;
            chargingRegionName = !StringUtils.isEmpty(chargingRegion.getName()) ? chargingRegion.getName() : null;
        }

        if (!StringUtils.isEmpty(groupName) && !StringUtils.isEmpty(chargingRegionName)) {
            // Use both group and charging region name
            name = groupName + " " + chargingRegionName;
        } else if (!StringUtils.isEmpty(groupName)) {
            // Use only group name
            name = groupName;
        }

        return name;
    }

}
