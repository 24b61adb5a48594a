package com.fenvano.database;

import android.content.Context;

import com.fenvano.models.FirebaseRestApiToken;

import io.realm.Realm;

/**
 * Stores the REST API token in Realm. Realm.init must have run (DeepHowApplication.onCreate).
 */
public class Database {

    private static Database instance;

    private Database() {
    }

    public static synchronized Database getInstance(Context context) {
        if (instance == null) {
            instance = new Database();
        }
        return instance;
    }

    /**
     * Returns an unmanaged copy of the stored token, or null when none is stored.
     */
    public FirebaseRestApiToken getFirebaseRestApiToken() {
        Realm realm = Realm.getDefaultInstance();
        FirebaseRestApiToken token = realm.where(FirebaseRestApiToken.class).findFirst();
        FirebaseRestApiToken result = token != null ? realm.copyFromRealm(token) : null;
        realm.close();
        return result;
    }

    /**
     * Replaces the stored token with the same realmId (every login uses 0), or inserts it.
     */
    public void createFirebaseRestApiToken(FirebaseRestApiToken token) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(token));
        realm.close();
    }

    public void updateFirebaseRestApiToken(FirebaseRestApiToken token) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(token));
        realm.close();
    }

    /**
     * Deletes the stored token with this token's realmId. A null token (none held) deletes nothing.
     */
    public void deleteFirebaseRestApiToken(FirebaseRestApiToken token) {
        if (token == null) {
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            FirebaseRestApiToken stored = r.where(FirebaseRestApiToken.class).equalTo("realmId", token.getRealmId()).findFirst();
            if (stored != null) {
                stored.deleteFromRealm();
            }
        });
        realm.close();
    }
}
