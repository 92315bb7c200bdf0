// Stand-in for Realm's runtime (Realm Java 10): the real one loads a native library built only for Android devices.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * A query on one model class. Conditions name a stored field of the class; they are joined by AND, or() joins the
 * condition before it and the one after it by OR (AND binds first), and not() negates the next condition.
 */
public class RealmQuery<E extends RealmModel> {

    private interface Test {
        boolean test(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    /** Groups joined by OR; the conditions inside a group are joined by AND. */
    private final List<List<Test>> groups = new ArrayList<>();
    private boolean negateNext;
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<Test>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> same(v, value, false));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> same(v, value, false));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> same(v, value, false));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> same(v, value, false));
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return add(fieldName, v -> isOneOf(v, values, false));
    }

    public RealmQuery<E> in(String fieldName, String[] values, Case casing) {
        return add(fieldName, v -> isOneOf(v, values, casing == Case.INSENSITIVE));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, v -> v != null);
    }

    /**
     * An empty string, byte array or list. A list field that is null counts as empty; a null string does not.
     */
    public RealmQuery<E> isEmpty(String fieldName) {
        final boolean listField = Realm.field(clazz, fieldName).getType() == RealmList.class;
        return add(fieldName, v -> v == null ? listField
                : v instanceof String ? ((String) v).isEmpty()
                : v instanceof Collection ? ((Collection<?>) v).isEmpty()
                : v instanceof byte[] && ((byte[]) v).length == 0);
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Test>());
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Realm.field(clazz, fieldName);
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    /**
     * The largest value of a number field among the matching objects (a Long, or a Double for a floating point
     * field); null when no object matches or all values are null.
     */
    public Number max(String fieldName) {
        Field field = Realm.field(clazz, fieldName);
        Number max = null;
        for (E row : findAll()) {
            Object value = Realm.get(field, row);
            if (value instanceof Number && (max == null || compare(value, max) > 0)) {
                max = (Number) value;
            }
        }
        if (max == null) {
            return null;
        }
        return isFloating(max) ? (Number) max.doubleValue() : (Number) max.longValue();
    }

    /**
     * The first matching stored object in sort order, or null.
     */
    public E findFirst() {
        RealmResults<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The matching stored objects, in the order they were stored unless sort was called.
     */
    public RealmResults<E> findAll() {
        realm.checkOpen();
        List<E> rows = new ArrayList<>();
        synchronized (Realm.LOCK) {
            for (RealmModel row : Realm.rows(clazz)) {
                if (matches(row)) {
                    rows.add(clazz.cast(row));
                }
            }
            if (sortField != null) {
                sortRows(rows, sortField, sortOrder);
            }
        }
        return new RealmResults<>(rows);
    }

    private RealmQuery<E> add(String fieldName, Test test) {
        final Field field = Realm.field(clazz, fieldName);
        final boolean negate = negateNext;
        negateNext = false;
        groups.get(groups.size() - 1).add(row -> negate != test.test(Realm.get(field, row)));
        return this;
    }

    private boolean matches(Object row) {
        for (List<Test> group : groups) {
            boolean all = true;
            for (Test test : group) {
                if (!test.test(row)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOneOf(Object value, Object[] values, boolean ignoreCase) {
        for (Object candidate : values) {
            if (same(value, candidate, ignoreCase)) {
                return true;
            }
        }
        return false;
    }

    /** Equality of two field values; numbers compare by value whatever their boxed type. */
    static boolean same(Object a, Object b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        if (ignoreCase && a instanceof String && b instanceof String) {
            return ((String) a).equalsIgnoreCase((String) b);
        }
        return a.equals(b);
    }

    /** Order of two field values, null first. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            return isFloating(x) || isFloating(y) ? Double.compare(x.doubleValue(), y.doubleValue())
                    : Long.compare(x.longValue(), y.longValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static boolean isFloating(Number n) {
        return n instanceof Double || n instanceof Float;
    }

    /** Sorts stored objects by the named field; objects with equal values keep their order. */
    static <T> void sortRows(List<T> rows, String fieldName, Sort sortOrder) {
        if (rows.isEmpty()) {
            return;
        }
        final Field field = Realm.field(rows.get(0).getClass(), fieldName);
        Comparator<T> ascending = (x, y) -> compare(Realm.get(field, x), Realm.get(field, y));
        synchronized (Realm.LOCK) {
            rows.sort(sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending);
        }
    }
}
