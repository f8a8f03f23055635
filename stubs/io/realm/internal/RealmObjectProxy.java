// Stand-in for Realm: the proxy interface the models test for in their constructors. No class implements it here.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
