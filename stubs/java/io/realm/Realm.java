// Stand-in for Realm Java (io.realm.Realm), whose native object store can't run under Robolectric.
// Each configuration name is one in-memory store shared by every Realm instance opened on it in
// this process; transactions run in the calling thread under the store's lock and are rolled back
// when they throw. executeTransactionAsync runs its transaction at once, in the calling thread.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> STORES = new HashMap<>();

    private final RealmConfiguration configuration;
    private final Store store;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    /** The objects stored under one configuration name. */
    static final class Store {
        final List<RealmModel> objects = new ArrayList<>();
        int openInstances;
        Thread transactionThread;

        void checkInTransaction() {
            if (transactionThread != Thread.currentThread()) {
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
            }
        }
    }

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    static String directory() {
        return applicationContext == null ? "" : applicationContext.getFilesDir().getPath();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            if (defaultConfiguration == null) {
                defaultConfiguration = new RealmConfiguration.Builder().build();
            }
            configuration = defaultConfiguration;
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (STORES) {
            Store store = STORES.get(configuration.getRealmFileName());
            if (store == null) {
                store = new Store();
                STORES.put(configuration.getRealmFileName(), store);
            }
            store.openInstances++;
            return new Realm(configuration, store);
        }
    }

    /**
     * Drops every object stored under the configuration's name.
     *
     * @throws IllegalStateException while an instance of that Realm is open
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (STORES) {
            Store store = STORES.get(configuration.getRealmFileName());
            if (store == null) {
                return false;
            }
            if (store.openInstances > 0) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file: " + configuration.getPath());
            }
            STORES.remove(configuration.getRealmFileName());
            return true;
        }
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkIfValid();
        synchronized (store) {
            List<RealmModel> before = new ArrayList<>(store.objects);
            // A nested call on the same thread just runs inside the outer one here and then
            // restores the outer thread; Realm itself refuses a nested write transaction with an
            // IllegalStateException.
            Thread previous = store.transactionThread;
            store.transactionThread = Thread.currentThread();
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                // Rollback here only restores which objects the store holds and their links to it;
                // field values changed during the failed transaction stay changed, unlike Realm,
                // which reverts every write.
                for (RealmModel object : store.objects) {
                    if (!before.contains(object) && object instanceof RealmObject) {
                        ((RealmObject) object).realm$store = null;
                    }
                }
                for (RealmModel object : before) {
                    if (object instanceof RealmObject) {
                        ((RealmObject) object).realm$store = store;
                    }
                }
                store.objects.clear();
                store.objects.addAll(before);
                throw e;
            } finally {
                store.transactionThread = previous;
            }
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    public boolean isInTransaction() {
        synchronized (store) {
            return store.transactionThread == Thread.currentThread();
        }
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an instance of " + clazz.getName(), e);
        }
        return copyToRealm(object);
    }

    /**
     * This stub stores and returns the very object passed in, which becomes managed; Realm instead
     * returns a managed copy and leaves the argument unmanaged. The same object is never added
     * twice.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkIfValid();
        synchronized (store) {
            store.checkInTransaction();
            if (!store.objects.contains(object)) {
                store.objects.add(object);
            }
            if (object instanceof RealmObject) {
                ((RealmObject) object).realm$store = store;
            }
        }
        return object;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    /** The stored objects of one class, in insertion order. */
    <E> List<E> objectsOf(Class<E> clazz) {
        List<E> result = new ArrayList<>();
        synchronized (store) {
            for (RealmModel object : store.objects) {
                if (clazz.isInstance(object)) {
                    result.add(clazz.cast(object));
                }
            }
        }
        return result;
    }

    void delete(List<? extends RealmModel> objects) {
        synchronized (store) {
            store.checkInTransaction();
            for (RealmModel object : objects) {
                store.objects.remove(object);
                if (object instanceof RealmObject) {
                    ((RealmObject) object).realm$store = null;
                }
            }
        }
    }

    /**
     * Only the closed flag is checked here; Realm also throws when an instance is used from a
     * thread other than the one that opened it.
     */
    private void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        synchronized (STORES) {
            store.openInstances--;
        }
    }
}
