/*
 * Realm-stored record of an EV provider, holding a card number prefix, title, search text,
 * position and two prices. Each public getter and setter goes through the matching realmGet$ or
 * realmSet$ method, and those plain versions just read or write the private field. When Realm
 * hands out a managed proxy subclass, its overrides of those methods take over. Routing every
 * access through them is what lets the same getters work on both unmanaged and stored instances.
 */
package nl.solveza.socialcharging.models.car;

import io.realm.EVProviderRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class EVProvider extends RealmObject implements EVProviderRealmProxyInterface {

    /**
     * Boxed Integer and Double fields stay null until set, so callers that unbox position or
     * either price must handle null.
     */
    private String cardNumberPrefix;
    private String title;
    private String search;
    private Integer position;
    private Double startPrice;
    private Double kwhPrice;

    /**
     * For a Realm proxy instance, the object context is injected before any field access. A plain
     * instance created with new skips this and stays unmanaged.
     */
    public EVProvider() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setSearch(String search) {
        realmSet$search(search);
    }

    public String getSearch() {
        return realmGet$search();
    }

    /**
     * Returns the boxed value as stored, so an unset position comes back as null, not zero.
     */
    public Integer getPosition() {
        return realmGet$position();
    }

    public void setPosition(Integer position) {
        realmSet$position(position);
    }


    public void setTitle(String title) {
        realmSet$title(title);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setStartPrice(Double startPrice) {
        realmSet$startPrice(startPrice);
    }

    public Double getStartPrice() {
        return realmGet$startPrice();
    }

    public void setKwhPrice(Double kwhPrice) {
        realmSet$kwhPrice(kwhPrice);
    }

    public Double getKwhPrice() {
        return realmGet$kwhPrice();
    }

    public void setCardNumberPrefix(String cardNumberPrefix) {
        realmSet$cardNumberPrefix(cardNumberPrefix);
    }

    public String getCardNumberPrefix() {
        return realmGet$cardNumberPrefix();
    }

    /**
     * Unmanaged fallbacks for the proxy interface. They touch only this object's fields and never
     * the database.
     */
    @Override
    public String realmGet$cardNumberPrefix() {
        return cardNumberPrefix;
    }

    @Override
    public Double realmGet$kwhPrice() {
        return kwhPrice;
    }

    @Override
    public Integer realmGet$position() {
        return position;
    }

    @Override
    public String realmGet$search() {
        return search;
    }

    @Override
    public Double realmGet$startPrice() {
        return startPrice;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$cardNumberPrefix(String cardNumberPrefix) {
        this.cardNumberPrefix = cardNumberPrefix;
    }

    @Override
    public void realmSet$kwhPrice(Double kwhPrice) {
        this.kwhPrice = kwhPrice;
    }

    @Override
    public void realmSet$position(Integer position) {
        this.position = position;
    }

    @Override
    public void realmSet$search(String search) {
        this.search = search;
    }

    @Override
    public void realmSet$startPrice(Double startPrice) {
        this.startPrice = startPrice;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
