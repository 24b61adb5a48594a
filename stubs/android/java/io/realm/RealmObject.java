// A small working replacement for Realm Java's RealmObject (io.realm), written from this app's calls.
package io.realm;

/**
 * Base class of the stored models. It has no fields, so Gson writes only the model's own fields.
 */
public abstract class RealmObject {

    /**
     * Removes this stored object; the change reaches the file when the transaction commits.
     */
    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
