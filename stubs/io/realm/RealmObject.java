// Stand-in for Realm: base class of the stored models. A managed object is the stored row itself.
package io.realm;

public abstract class RealmObject {
    transient boolean deleted;

    public final void deleteFromRealm() {
        Realm.remove(this);
    }

    /** False once the object was deleted from the store. */
    public final boolean isValid() {
        return !deleted;
    }
}
