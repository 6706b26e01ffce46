// Stand-in for Realm Java (io.realm.RealmResults): the objects a query matched, as a snapshot
// taken when the query ran.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> objects;

    RealmResults(Realm realm, List<E> objects) {
        this.realm = realm;
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /** Removes every matched object from the Realm; only inside a write transaction. */
    public boolean deleteAllFromRealm() {
        if (objects.isEmpty()) {
            return false;
        }
        List<RealmModel> models = new ArrayList<>();
        for (E object : objects) {
            models.add((RealmModel) object);
        }
        realm.delete(models);
        objects.clear();
        return true;
    }
}
