/*
 * Realm-stored and Java-serializable charging point, also filled from JSON through Gson field
 * names. It keeps an identifier, contact and address strings, accepted cards, payment method and a
 * price. Every public accessor delegates to the realmGet$ or realmSet$ method of the same field,
 * so a managed proxy's overrides serve the stored value. The plain versions at the end only read
 * or write the fields. ChargingRegion holds these points in its charging point list.
 */
package nl.solveza.socialcharging.models.charging;

import com.google.gson.annotations.SerializedName;

import io.realm.ChargingPointRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class ChargingPoint extends RealmObject implements Serializable, ChargingPointRealmProxyInterface {
    /**
     * Realm primary key, read from the JSON key "id" rather than the field name. Two points with
     * the same id map to the same stored row, so the value must be unique among stored points.
     */
    @PrimaryKey
    @SerializedName("id")
    private long pointId;
    private String address;
    private String postalcode;
    private String city;
    private String phonenumber;
    private String url;
    private String email;
    private String owner;
    private String cards;
    private String paymentmethod;
    /**
     * Primitive double, so a point whose JSON lacks a price reads as 0.0, not null, and a missing
     * price cannot be told apart from a zero price.
     */
    private double price;

    /**
     * Injects the Realm object context only when this instance is a generated proxy. Instances
     * built with new or by Gson stay unmanaged, and their getters read the private fields
     * directly.
     */
    public ChargingPoint() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    // getters & setters



    public long getPointId() {
        return realmGet$pointId();
    }

    /**
     * Changes the primary key value. On an unmanaged copy this only sets the field, and that value
     * decides which stored row it matches when the copy is written to Realm.
     */
    public void setPointId(long pointId) {
        realmSet$pointId(pointId);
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

    public String getPhonenumber() {
        return realmGet$phonenumber();
    }

    public void setPhonenumber(String phonenumber) {
        realmSet$phonenumber(phonenumber);
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public String getOwner() {
        return realmGet$owner();
    }

    public void setOwner(String owner) {
        realmSet$owner(owner);
    }

    public String getCards() {
        return realmGet$cards();
    }

    public void setCards(String cards) {
        realmSet$cards(cards);
    }

    public String getPaymentmethod() {
        return realmGet$paymentmethod();
    }

    public void setPaymentmethod(String paymentmethod) {
        realmSet$paymentmethod(paymentmethod);
    }

    /**
     * Unboxed price; an unset value yields 0.0.
     */
    public double getPrice() {
        return realmGet$price();
    }

    public void setPrice(double price) {
        realmSet$price(price);
    }

    /**
     * Unmanaged implementations of the proxy interface. Each one returns or assigns exactly one
     * field with no checks, so null strings pass through unchanged.
     */
    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public String realmGet$cards() {
        return cards;
    }

    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$owner() {
        return owner;
    }

    @Override
    public String realmGet$paymentmethod() {
        return paymentmethod;
    }

    @Override
    public String realmGet$phonenumber() {
        return phonenumber;
    }

    @Override
    public long realmGet$pointId() {
        return pointId;
    }

    @Override
    public String realmGet$postalcode() {
        return postalcode;
    }

    @Override
    public double realmGet$price() {
        return price;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$cards(String cards) {
        this.cards = cards;
    }

    @Override
    public void realmSet$city(String city) {
        this.city = city;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$owner(String owner) {
        this.owner = owner;
    }

    @Override
    public void realmSet$paymentmethod(String paymentmethod) {
        this.paymentmethod = paymentmethod;
    }

    @Override
    public void realmSet$phonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    @Override
    public void realmSet$pointId(long pointId) {
        this.pointId = pointId;
    }

    @Override
    public void realmSet$postalcode(String postalcode) {
        this.postalcode = postalcode;
    }

    @Override
    public void realmSet$price(double price) {
        this.price = price;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
