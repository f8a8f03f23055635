// Stand-in for Realm: a list field of a model. The store keeps the list object itself, so it is always up to date.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }
}
