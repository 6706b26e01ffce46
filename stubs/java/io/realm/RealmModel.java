// Stand-in for Realm Java (io.realm.RealmModel): marker for classes a Realm stores.
package io.realm;

public interface RealmModel {
}
