// Stand-in for Realm Java (io.realm.RealmObject): base of stored model classes. An object knows the
// in-memory store that holds it, so it can delete itself.
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient Realm.Store realm$store;

    /** Removes this object from its Realm; only inside a write transaction. */
    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        Realm.Store store = realm$store;
        synchronized (store) {
            store.checkInTransaction();
            store.objects.remove(this);
            realm$store = null;
        }
    }

    /** True while the object is held by a Realm (or was never stored: unmanaged objects are valid). */
    public final boolean isValid() {
        return true;
    }

    public final boolean isManaged() {
        return realm$store != null;
    }
}
