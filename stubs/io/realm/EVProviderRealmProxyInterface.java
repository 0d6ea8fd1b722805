package io.realm;

/**
 * Stand-in for the accessor interface Realm's annotation processor generates for EVProvider.
 */
public interface EVProviderRealmProxyInterface {
    String realmGet$cardNumberPrefix();
    void realmSet$cardNumberPrefix(String cardNumberPrefix);
    String realmGet$title();
    void realmSet$title(String title);
    String realmGet$search();
    void realmSet$search(String search);
    Integer realmGet$position();
    void realmSet$position(Integer position);
    Double realmGet$startPrice();
    void realmSet$startPrice(Double startPrice);
    Double realmGet$kwhPrice();
    void realmSet$kwhPrice(Double kwhPrice);
}
