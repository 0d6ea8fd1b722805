package io.realm;

/**
 * Stand-in for Realm Java's Sort: the order of findAllSorted.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
