package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm Java's RealmList: a plain ArrayList, so Gson can create and fill it.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    /**
     * The first element, or null when the list is empty.
     */
    public E first() {
        return isEmpty() ? null : get(0);
    }
}
