/*
 * Stand-in for the Firebase Authentication (sign-in) service, which no registry serves at a
 * version that fits this app. The app only declares fields of these types.
 */
package com.google.firebase.auth;

public final class FirebaseAuth {

    public interface AuthStateListener {
    }
}
