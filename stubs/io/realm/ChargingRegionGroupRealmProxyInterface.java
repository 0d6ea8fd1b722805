package io.realm;

/**
 * Stand-in for the accessor interface Realm's annotation processor generates for
 * ChargingRegionGroup.
 */
public interface ChargingRegionGroupRealmProxyInterface {
    long realmGet$groupId();
    void realmSet$groupId(long groupId);
    String realmGet$name();
    void realmSet$name(String name);
    String realmGet$logo();
    void realmSet$logo(String logo);
    String realmGet$header();
    void realmSet$header(String header);
    String realmGet$icon();
    void realmSet$icon(String icon);
}
