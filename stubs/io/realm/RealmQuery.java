// Stand-in for Realm: a query over the rows of one model class, by the stored field names.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

public class RealmQuery<E> {
    final Class<E> clazz;
    private final List<Predicate<Object>> filters = new ArrayList<>();
    private String distinctField;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    private RealmQuery<E> filter(String field, Predicate<Object> test) {
        Realm.field(clazz, field);
        filters.add(row -> test.test(Realm.value(row, field)));
        return this;
    }

    private RealmQuery<E> equal(String field, Object value) {
        return filter(field, v -> v instanceof Number && value instanceof Number
                ? ((Number) v).doubleValue() == ((Number) value).doubleValue() : Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return equal(field, value);
    }

    /** Both ends included. */
    public RealmQuery<E> between(String field, int from, int to) {
        return filter(field, v -> ((Number) v).longValue() >= from && ((Number) v).longValue() <= to);
    }

    public RealmQuery<E> isNotNull(String field) {
        return filter(field, Objects::nonNull);
    }

    /** Keeps the first row of each value of the field. */
    public RealmQuery<E> distinct(String field) {
        Realm.field(clazz, field);
        distinctField = field;
        return this;
    }

    public long count() {
        return rows().size();
    }

    /** The largest value of the field, or null when no row matches. */
    public Number max(String field) {
        Realm.field(clazz, field);
        Number max = null;
        for (E row : rows()) {
            Number v = (Number) Realm.value(row, field);
            if (v != null && (max == null || RealmResults.compare(v, max) > 0)) {
                max = v;
            }
        }
        return max;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, Collections.emptyList());
    }

    /** The first matching row, or null. */
    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The matching rows now, in the order they were created. */
    @SuppressWarnings("unchecked")
    List<E> rows() {
        List<E> out = new ArrayList<>();
        Set<Object> seen = new HashSet<>();
        for (Object row : Realm.table(clazz)) {
            if (filters.stream().allMatch(f -> f.test(row))
                    && (distinctField == null || seen.add(Realm.value(row, distinctField)))) {
                out.add((E) row);
            }
        }
        return out;
    }
}
