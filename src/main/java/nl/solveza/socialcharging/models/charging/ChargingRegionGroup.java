/*
 * Realm-stored, serializable group that a ChargingRegion can link to, with an id, name, logo,
 * header and icon strings. Only the header has a public getter. Other code reads values through
 * the realmGet$ methods, as ChargingRegion.isCorporate does for the id, so that a managed proxy
 * can supply stored values.
 */
package nl.solveza.socialcharging.models.charging;

import com.google.gson.annotations.SerializedName;

import io.realm.ChargingRegionGroupRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class ChargingRegionGroup extends RealmObject implements Serializable, ChargingRegionGroupRealmProxyInterface {
    /**
     * Injects the Realm context when this instance is a generated proxy.
     */
    public ChargingRegionGroup() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Filled from the JSON key "id". ChargingRegion.isCorporate treats the value 1 as the
     * non-corporate group.
     */
    @SerializedName("id")
    public long groupId;
    public String name;
    public String logo;
    public String header;
    public String icon;

    /**
     * Goes through realmGet$header, so a managed instance serves the stored value rather than the
     * public field.
     */
    public String getHeader() {
        return realmGet$header();
    }

    @Override
    public long realmGet$groupId() {
        return groupId;
    }

    @Override
    public String realmGet$header() {
        return header;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public String realmGet$logo() {
        return logo;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$groupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public void realmSet$header(String header) {
        this.header = header;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$logo(String logo) {
        this.logo = logo;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
