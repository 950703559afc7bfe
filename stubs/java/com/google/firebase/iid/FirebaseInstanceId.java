// Stand-in for Firebase instance ids: the token is a random UUID made once and kept in memory; see README.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * This install's push identity.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        // Here the token is a fresh random UUID per process and never null, unlike Firebase, which
        // keeps the token across launches and may return null.
        return token;
    }
}
