package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for Realm Java's RealmQuery: conditions on Java field names, read by reflection, with
 * links followed through dots ("group.groupId"; a null link matches no condition). Conditions are
 * AND-ed; or() starts a new term, so AND binds tighter than OR, and beginGroup()/endGroup() nest a
 * group as one condition. Numbers are compared by value, whatever their boxed type.
 */
public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object row);
    }

    /**
     * Marks a path that runs through a null link.
     */
    private static final Object NO_LINK = new Object();

    private final Class<E> mClass;
    /**
     * Open groups, innermost last. A group is a list of OR-ed terms, each a list of AND-ed
     * conditions.
     */
    private final Deque<List<List<Condition>>> mGroups = new ArrayDeque<>();

    RealmQuery(Class<E> clazz) {
        mClass = clazz;
        mGroups.push(newGroup());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return isEqual(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return isEqual(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return isEqual(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return isEqual(fieldName, value, false);
    }

    public RealmQuery<E> between(final String fieldName, final double from, final double to) {
        return add(row -> {
            Object value = valueOf(row, fieldName);
            return value instanceof Number
                    && ((Number) value).doubleValue() >= from && ((Number) value).doubleValue() <= to;
        });
    }

    public RealmQuery<E> greaterThanOrEqualTo(final String fieldName, final long value) {
        return add(row -> {
            Object fieldValue = valueOf(row, fieldName);
            return fieldValue instanceof Number && compareNumbers((Number) fieldValue, value) >= 0;
        });
    }

    public RealmQuery<E> lessThan(final String fieldName, final long value) {
        return add(row -> {
            Object fieldValue = valueOf(row, fieldName);
            return fieldValue instanceof Number && compareNumbers((Number) fieldValue, value) < 0;
        });
    }

    public RealmQuery<E> or() {
        mGroups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        mGroups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (mGroups.size() < 2) {
            throw new IllegalStateException("endGroup() without beginGroup()");
        }
        final List<List<Condition>> group = mGroups.pop();
        return add(row -> matches(group, row));
    }

    public E findFirst() {
        List<E> results = Realm.select(mClass, this);
        return results.isEmpty() ? null : results.get(0);
    }

    public RealmResults<E> findAll() {
        // Gives a snapshot that later writes leave unchanged, unlike Realm, whose findAll results
        // update themselves as the stored objects change.
        return new RealmResults<>(Realm.select(mClass, this));
    }

    /**
     * Strings and numbers are sorted by value, nulls first when ascending.
     */
    public RealmResults<E> findAllSorted(final String fieldName, Sort sortOrder) {
        List<E> results = Realm.select(mClass, this);
        Comparator<E> comparator = (a, b) -> compareValues(valueOf(a, fieldName), valueOf(b, fieldName));
        Collections.sort(results, sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        return new RealmResults<>(results);
    }

    boolean matches(Object row) {
        if (mGroups.size() != 1) {
            throw new IllegalStateException("beginGroup() without endGroup()");
        }
        return matches(mGroups.peek(), row);
    }

    private RealmQuery<E> isEqual(final String fieldName, final Object value, final boolean equal) {
        // An unknown field name throws only once a row is tested, so a query on an empty store
        // never fails, and a value of another type simply fails to match; Realm rejects both when
        // the condition is added.
        return add(row -> {
            Object fieldValue = valueOf(row, fieldName);
            if (fieldValue == NO_LINK) {
                return false;
            }
            boolean same = fieldValue instanceof Number && value instanceof Number
                    ? compareNumbers((Number) fieldValue, (Number) value) == 0
                    : Objects.equals(fieldValue, value);
            return same == equal;
        });
    }

    private RealmQuery<E> add(Condition condition) {
        List<List<Condition>> group = mGroups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static List<List<Condition>> newGroup() {
        List<List<Condition>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static boolean matches(List<List<Condition>> group, Object row) {
        for (List<Condition> term : group) {
            boolean all = true;
            for (Condition condition : term) {
                if (!condition.matches(row)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * The value at a field path such as "group.groupId", or NO_LINK when a link on it is null.
     */
    private static Object valueOf(Object row, String fieldPath) {
        Object value = row;
        for (String name : fieldPath.split("\\.")) {
            if (value == null) {
                return NO_LINK;
            }
            value = Realm.read(Realm.field(value.getClass(), name), value);
        }
        return value;
    }

    private static int compareNumbers(Number a, Number b) {
        if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
            return Double.compare(a.doubleValue(), b.doubleValue());
        }
        return Long.compare(a.longValue(), b.longValue());
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return compareNumbers((Number) a, (Number) b);
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
