// A small working replacement for Realm Java's RealmQuery (io.realm), written from this app's calls.
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the stored objects of one class, in insertion order.
 */
public class RealmQuery<E extends RealmObject> {

    private List<E> candidates;

    RealmQuery(List<E> candidates) {
        this.candidates = candidates;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        List<E> kept = new ArrayList<>();
        for (E object : candidates) {
            if (value.equals(Realm.fieldValue(object, fieldName))) {
                kept.add(object);
            }
        }
        candidates = kept;
        return this;
    }

    /**
     * Returns the stored (managed) object itself, or null when none matches.
     */
    public E findFirst() {
        return candidates.isEmpty() ? null : candidates.get(0);
    }
}
