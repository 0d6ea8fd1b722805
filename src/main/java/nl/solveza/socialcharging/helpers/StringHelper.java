/*
 * Builds address strings for a charging region, plus small display strings. Each address method
 * first uses the region's own fields and falls back to the same fields of the region's first
 * charging point only when those give an empty string, so region and point values are never mixed.
 * A null region gives an empty string.
 */
package nl.solveza.socialcharging.helpers;

import java.text.NumberFormat;

import nl.daandebie.utils.StringUtils;
import nl.solveza.socialcharging.models.charging.ChargingPoint;
import nl.solveza.socialcharging.models.charging.ChargingRegion;

public class StringHelper {

    /**
     * Region address alone, e.g. "Main 1"; otherwise the first point's address, or "" when neither
     * has one.
     */
    public static String getAddress(ChargingRegion region) {
        String address = "";

        if(region != null) {
            if(!StringUtils.isEmpty(region.getAddress())) {
                address += region.getAddress();
            }

            if(StringUtils.isEmpty(address)) {
                // Use first charging point as fallback
                ChargingPoint firstPoint = region.getChargingPointList().first();
                if(firstPoint != null) {
                    if(!StringUtils.isEmpty(firstPoint.getAddress())) {
                        address += firstPoint.getAddress();
                    }
                }
            }
        }

        return address;
    }

    public static String getAddressPostalcodeCity(ChargingRegion region) {
        String address = "";

        if(region != null) {
            if(!StringUtils.isEmpty(region.getAddress())) {
                address += region.getAddress();
            }

            // Postal code and city are added only as a pair, on a new line: "Main 1", "1234 AB"
            // and "Town" give "Main 1\n1234 AB, Town".
            if(!StringUtils.isEmpty(region.getPostalcode()) && !StringUtils.isEmpty(region.getCity())) {
                if(!address.isEmpty()) address += "\n";
                address += region.getPostalcode() + ", " + region.getCity();
            }

            if(StringUtils.isEmpty(address)) {
                // Use first charging point as fallback
                ChargingPoint firstPoint = region.getChargingPointList().first();
                if(firstPoint != null) {
                    if(!StringUtils.isEmpty(firstPoint.getAddress())) {
                        address += firstPoint.getAddress();
                    }

                    if(!StringUtils.isEmpty(firstPoint.getPostalcode()) && !StringUtils.isEmpty(firstPoint.getCity())) {
                        if(!address.isEmpty()) address += "\n";
                        address += firstPoint.getPostalcode() + ", " + firstPoint.getCity();
                    }
                }
            }
        }

        return address;
    }

    public static String getAddressCity(ChargingRegion region) {
        String address = "";

        if(region != null) {
            if(!StringUtils.isEmpty(region.getAddress())) {
                address += region.getAddress();
            }

            // City joins with a comma and space, e.g. "Main 1, Town"; a city alone is used without
            // the separator.
            if(!StringUtils.isEmpty(region.getCity())) {
                if(!address.isEmpty()) address += ", ";
                address += region.getCity();
            }

            if(StringUtils.isEmpty(address)) {
                // Use first charging point as fallback
                ChargingPoint firstPoint = region.getChargingPointList().first();
                if(firstPoint != null) {
                    if(!StringUtils.isEmpty(firstPoint.getAddress())) {
                        address += firstPoint.getAddress();
                    }

                    if(!StringUtils.isEmpty(firstPoint.getCity())) {
                        if(!address.isEmpty()) address += ", ";
                        address += firstPoint.getCity();
                    }
                }
            }
        }

        return address;
    }

    /**
     * The id is inserted as given, without URL encoding.
     */
    public static String getFacebookAvatarURL(String facebookId) {
        return "https://graph.facebook.com/" + facebookId + "/picture?type=large";
    }

    /**
     * Uses the default locale's separators with at most two decimals, e.g. 3.14159 gives "3.14"
     * and 2.0 gives "2" in an English locale.
     */
    public static String getFormattedNumber(double number) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);

        return numberFormat.format(number);
    }

}
