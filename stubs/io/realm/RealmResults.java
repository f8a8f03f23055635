// Stand-in for Realm: live query results. get/size see the store as it is now; a for-each walks a snapshot.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final List<Comparator<Object>> sorts;
    private List<E> rows;
    private int version;

    RealmResults(RealmQuery<E> query, List<Comparator<Object>> sorts) {
        this.query = query;
        this.sorts = sorts;
    }

    /** Evaluated again after each change to the store, and on every read inside a transaction. */
    private List<E> rows() {
        if (rows == null || version != Realm.version || Realm.inTransaction) {
            List<E> r = query.rows();
            for (Comparator<Object> sort : sorts) {
                r.sort(sort);
            }
            rows = r;
            version = Realm.version;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public RealmResults<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String field, Sort order) {
        return sort(new String[]{field}, new Sort[]{order});
    }

    /** fields[0] is the primary key. The sort is stable, so a later sort call takes over as the primary key. */
    public RealmResults<E> sort(String[] fields, Sort[] orders) {
        Comparator<Object> sort = (a, b) -> 0;
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            Realm.field(query.clazz, field);
            Comparator<Object> key = (a, b) -> compare(Realm.value(a, field), Realm.value(b, field));
            sort = sort.thenComparing(orders[i] == Sort.DESCENDING ? key.reversed() : key);
        }
        List<Comparator<Object>> next = new ArrayList<>(sorts);
        next.add(sort);
        return new RealmResults<>(query, next);
    }

    /** Deletes every row of the results from the store. */
    public boolean deleteAllFromRealm() {
        List<E> all = rows();
        for (E row : all) {
            ((RealmObject) row).deleteFromRealm();
        }
        return !all.isEmpty();
    }

    /** Nulls first. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
