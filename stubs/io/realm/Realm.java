package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.realm.annotations.PrimaryKey;

/**
 * Stand-in for Realm Java's Realm (2.x-4.x API): an in-memory object store for this process,
 * emptied by init(Context). Rows are kept per class; copyToRealmOrUpdate replaces the row with the
 * same @PrimaryKey value by copying the new field values into it, so objects read earlier see the
 * update. Every read and write is synchronised on the store, so a background writer and a
 * main-thread reader can share it. Transactions are not atomic: each write applies at once.
 */
public class Realm {

    private static final Object STORE_LOCK = new Object();
    private static Map<Class<?>, List<RealmObject>> sStore;

    /**
     * One background thread, like Realm's async transaction pool; daemon so it never keeps the
     * process alive.
     */
    private static final ExecutorService ASYNC_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "RealmAsyncTransaction");
        thread.setDaemon(true);
        return thread;
    });

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm() {
    }

    /**
     * Starts an empty store. Called once per application start.
     */
    public static void init(Context context) {
        synchronized (STORE_LOCK) {
            sStore = new HashMap<>();
        }
    }

    public static Realm getDefaultInstance() {
        synchronized (STORE_LOCK) {
            if (sStore == null) {
                throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
            }
        }
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        // Writes apply at once, each under the store lock.
    }

    public void commitTransaction() {
    }

    public void close() {
        // Nothing is held per instance.
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (STORE_LOCK) {
            return store(object);
        }
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        synchronized (STORE_LOCK) {
            for (E object : objects) {
                stored.add(store(object));
            }
        }
        return stored;
    }

    /**
     * Used for classes without a primary key, whose rows are always added.
     */
    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        return copyToRealmOrUpdate(objects);
    }

    /**
     * Runs the transaction on a background thread, then onSuccess, or onError with what it threw,
     * on the main thread.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        ASYNC_EXECUTOR.execute(() -> {
            Throwable failure = null;
            Realm bgRealm = new Realm();
            try {
                bgRealm.beginTransaction();
                transaction.execute(bgRealm);
                bgRealm.commitTransaction();
            } catch (Throwable error) {
                failure = error;
            } finally {
                bgRealm.close();
            }
            final Throwable error = failure;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (error == null && onSuccess != null) {
                    onSuccess.onSuccess();
                } else if (error != null && onError != null) {
                    onError.onError(error);
                }
            });
        });
    }

    /**
     * The stored rows of a class that the query matches, in the order they were first stored.
     */
    static <E extends RealmObject> List<E> select(Class<E> clazz, RealmQuery<E> query) {
        List<E> results = new ArrayList<>();
        synchronized (STORE_LOCK) {
            for (RealmObject row : rows(clazz)) {
                if (query.matches(row)) {
                    results.add(clazz.cast(row));
                }
            }
        }
        return results;
    }

    static void delete(RealmObject object) {
        synchronized (STORE_LOCK) {
            List<RealmObject> rows = rows(object.getClass());
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == object) {
                    rows.remove(i);
                    break;
                }
            }
            object.deleted = true;
        }
    }

    /**
     * The declared field with this name in the class or one of its superclasses.
     */
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // Look in the superclass.
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<RealmObject> rows(Class<?> clazz) {
        if (sStore == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        List<RealmObject> rows = sStore.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            sStore.put(clazz, rows);
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E store(E object) {
        List<RealmObject> rows = rows(object.getClass());
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object id = read(key, object);
            for (RealmObject row : rows) {
                if (Objects.equals(read(key, row), id)) {
                    copyFields(object, row);
                    return (E) row;
                }
            }
        }
        try {
            Constructor<? extends RealmObject> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            RealmObject row = constructor.newInstance();
            copyFields(object, row);
            rows.add(row);
            return (E) row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + object.getClass().getName(), e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Copies every instance field of the model (not those of RealmObject); linked objects and
     * lists are shared, not copied.
     */
    private static void copyFields(RealmObject from, RealmObject to) {
        for (Class<?> c = from.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(to, field.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
