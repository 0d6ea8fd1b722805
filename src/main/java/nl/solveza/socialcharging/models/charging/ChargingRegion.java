/*
 * Realm-stored and serializable charging region, also built from JSON through Gson names. It holds
 * a location as latitude and longitude, connector type, power, an address, an optional group and a
 * list of charging points. Public accessors go through the realmGet$ or realmSet$ methods so that
 * managed proxies can serve stored values, and the plain versions only touch the fields.
 * isCorporate derives a flag from the linked ChargingRegionGroup. Regions therefore link down to
 * points and across to their group.
 */
package nl.solveza.socialcharging.models.charging;

import com.google.gson.annotations.SerializedName;

import io.realm.ChargingRegionRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class ChargingRegion extends RealmObject implements Serializable, ChargingRegionRealmProxyInterface {
    /**
     * Primary key filled from the JSON key "region_id". Duplicate ids resolve to the same stored
     * region.
     */
    @PrimaryKey
    @SerializedName("region_id")
    private long regionId;
    private String name;
    private double latitude;
    private double longitude;
    private String connectortype;
    private float power;
    private String address;
    private String postalcode;
    private String city;
    /**
     * Optional link to the group from the JSON key "group". A null group makes isCorporate return
     * false.
     */
    @SerializedName("group")
    private ChargingRegionGroup group;
    /**
     * Child points from the JSON key "charging_points". The list stays null when the JSON omits
     * the key, so callers iterating it must check for null.
     */
    @SerializedName("charging_points")
    private RealmList<ChargingPoint> chargingPointList;

    /**
     * Injects the Realm context only for proxy instances. Regions created directly or by Gson stay
     * unmanaged.
     */
    public ChargingRegion() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * True only when a group is present and its id differs from 1. It reads the id through
     * realmGet$groupId so that a managed group proxy supplies the stored value. For example, a
     * group with id 1 gives false, a group with id 7 gives true, and no group gives false. The
     * null check comes first, so a missing group never reaches the id lookup.
     */
    public boolean isCorporate() {
        return realmGet$group() != null && realmGet$group().realmGet$groupId() != 1L;
    }

    // getters & setters

    public long getRegionId() {
        return realmGet$regionId();
    }

    public void setRegionId(long regionId) {
        realmSet$regionId(regionId);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

    public String getConnectortype() {
        return realmGet$connectortype();
    }

    public void setConnectortype(String connectortype) {
        realmSet$connectortype(connectortype);
    }

    public float getPower() {
        return realmGet$power();
    }

    public void setPower(float power) {
        realmSet$power(power);
    }

    public String getAddress() {
        return realmGet$address();
    }

    public void setAddress(String address) {
        realmSet$address(address);
    }

    public String getPostalcode() {
        return realmGet$postalcode();
    }

    public void setPostalcode(String postalcode) {
        realmSet$postalcode(postalcode);
    }

    public String getCity() {
        return realmGet$city();
    }

    public void setCity(String city) {
        realmSet$city(city);
    }

    public ChargingRegionGroup getGroup() {
        return realmGet$group();
    }

    public void setGroup(ChargingRegionGroup group) {
        realmSet$group(group);
    }

    public RealmList<ChargingPoint> getChargingPointList() {
        return realmGet$chargingPointList();
    }

    public void setChargingPointList(RealmList<ChargingPoint> chargingPointList) {
        realmSet$chargingPointList(chargingPointList);
    }

    @Override
    public String realmGet$address() {
        return address;
    }

    /**
     * Returns the raw RealmList type required by the proxy interface, while the public getter
     * exposes it as a list of ChargingPoint.
     */
    @Override
    public RealmList realmGet$chargingPointList() {
        return chargingPointList;
    }

    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public String realmGet$connectortype() {
        return connectortype;
    }

    @Override
    public ChargingRegionGroup realmGet$group() {
        return group;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$postalcode() {
        return postalcode;
    }

    /**
     * Power is a primitive float, so an absent value reads as 0.0.
     */
    @Override
    public float realmGet$power() {
        return power;
    }

    @Override
    public long realmGet$regionId() {
        return regionId;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$chargingPointList(RealmList chargingPointList) {
        this.chargingPointList = chargingPointList;
    }

    @Override
    public void realmSet$city(String city) {
        this.city = city;
    }

    @Override
    public void realmSet$connectortype(String connectortype) {
        this.connectortype = connectortype;
    }

    @Override
    public void realmSet$group(ChargingRegionGroup group) {
        this.group = group;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$postalcode(String postalcode) {
        this.postalcode = postalcode;
    }

    @Override
    public void realmSet$power(float power) {
        this.power = power;
    }

    @Override
    public void realmSet$regionId(long regionId) {
        this.regionId = regionId;
    }
}
