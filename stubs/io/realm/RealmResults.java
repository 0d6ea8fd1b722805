package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm Java's RealmResults: a snapshot list of the stored objects a query matched.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(List<E> objects) {
        super(objects);
    }

    /**
     * Deletes every object in this list from the store and empties the list.
     */
    public boolean deleteAllFromRealm() {
        boolean deleted = !isEmpty();
        for (E object : this) {
            Realm.delete(object);
        }
        clear();
        return deleted;
    }
}
