/*
 * Application subclass that gives the Firebase client the app context at process start.
 */
package uk.co.obtabex.starfuryconventionportal;

import android.app.Application;

import com.firebase.client.Firebase;

public class ObtabexPortal extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize Firebase for Android
        Firebase.setAndroidContext(this);
    }
}
