package io.realm;

/**
 * Stand-in for the accessor interface Realm's annotation processor generates for ChargingPoint.
 */
public interface ChargingPointRealmProxyInterface {
    long realmGet$pointId();
    void realmSet$pointId(long pointId);
    String realmGet$address();
    void realmSet$address(String address);
    String realmGet$postalcode();
    void realmSet$postalcode(String postalcode);
    String realmGet$city();
    void realmSet$city(String city);
    String realmGet$phonenumber();
    void realmSet$phonenumber(String phonenumber);
    String realmGet$url();
    void realmSet$url(String url);
    String realmGet$email();
    void realmSet$email(String email);
    String realmGet$owner();
    void realmSet$owner(String owner);
    String realmGet$cards();
    void realmSet$cards(String cards);
    String realmGet$paymentmethod();
    void realmSet$paymentmethod(String paymentmethod);
    double realmGet$price();
    void realmSet$price(double price);
}
