package io.realm;

/**
 * Stand-in for Realm Java's RealmObject, the base of the stored models. Its only state is
 * transient, so Gson and Java serialisation of the models skip it.
 */
public abstract class RealmObject {

    /**
     * Set once the object is deleted from the store.
     */
    transient boolean deleted;

    public RealmObject() {
    }

    /**
     * True for an unmanaged or stored object, false once it has been deleted.
     */
    public final boolean isValid() {
        return !deleted;
    }

    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
