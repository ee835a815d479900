/*
 * Stand-in for the Firebase Analytics service, which no registry serves at a version that fits
 * this app. It holds only the member that the app calls and records nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }
}
