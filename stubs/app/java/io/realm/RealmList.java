// Stand-in for Realm's runtime (Realm Java 10): the real one loads a native library built only for Android devices.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list field of a model, or a plain list made with new RealmList<>(). When a transaction commits, the objects in
 * a stored object's lists are stored too.
 */
public class RealmList<E> extends AbstractList<E> {

    private final List<E> items = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int location, E object) {
        return items.set(location, object);
    }

    @Override
    public void add(int location, E object) {
        items.add(location, object);
        modCount++;
    }

    @Override
    public E remove(int location) {
        modCount++;
        return items.remove(location);
    }

    /**
     * Returns the elements sorted by the named field, as a new RealmResults. The list itself keeps its order.
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        List<E> rows = new ArrayList<>(items);
        RealmQuery.sortRows(rows, fieldName, sortOrder);
        return new RealmResults<>(rows);
    }
}
