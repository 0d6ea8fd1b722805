package io.realm;

import nl.solveza.socialcharging.models.charging.ChargingRegionGroup;

/**
 * Stand-in for the accessor interface Realm's annotation processor generates for ChargingRegion.
 */
public interface ChargingRegionRealmProxyInterface {
    long realmGet$regionId();
    void realmSet$regionId(long regionId);
    String realmGet$name();
    void realmSet$name(String name);
    double realmGet$latitude();
    void realmSet$latitude(double latitude);
    double realmGet$longitude();
    void realmSet$longitude(double longitude);
    String realmGet$connectortype();
    void realmSet$connectortype(String connectortype);
    float realmGet$power();
    void realmSet$power(float power);
    String realmGet$address();
    void realmSet$address(String address);
    String realmGet$postalcode();
    void realmSet$postalcode(String postalcode);
    String realmGet$city();
    void realmSet$city(String city);
    ChargingRegionGroup realmGet$group();
    void realmSet$group(ChargingRegionGroup group);
    /**
     * The list accessors use a raw RealmList, unlike the interface Realm generates, which declares
     * the field's parameterised RealmList type.
     */
    RealmList realmGet$chargingPointList();
    void realmSet$chargingPointList(RealmList chargingPointList);
}
