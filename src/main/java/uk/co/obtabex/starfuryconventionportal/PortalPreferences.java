package uk.co.obtabex.starfuryconventionportal;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.widget.Toast;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A {@link PreferenceActivity} that presents a set of Settings to the user.
 */
public class PortalPreferences extends PreferenceActivity {

    /**
     * Shows Prefs1Fragment as the whole content of the activity.
     */
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        // Draw based on Fragment based UI
        getFragmentManager().beginTransaction().replace(android.R.id.content, new Prefs1Fragment()).commit();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Log.v("Prefs:", "Changed");
    }

    @Override
    public void finishPreferencePanel(Fragment caller, int resultCode, Intent resultData) {
        super.finishPreferencePanel(caller, resultCode, resultData);
        Toast.makeText(this, "Prefs saved", Toast.LENGTH_SHORT).show();
    }

    // Fragment to display the preferences
    public static class Prefs1Fragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        private Firebase mRootRef;
        /**
         * Maps event title to database key. Two events with the same title keep only the last key.
         */
        private Map<String, String> mEvents = new HashMap<>();
        /**
         * Events listener of the last refresh. The next refresh and onDestroy remove it.
         */
        private ChildEventListener mEventsListener;

        // Inflated the preference resources
        @Override
        public void onCreate(final Bundle b) {
            super.onCreate(b);

            addPreferencesFromResource(R.xml.settings);
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

            // Initialize Firebase
            mRootRef = new Firebase(getPreferenceManager().getSharedPreferences().getString("data_url", "https://portal-data.example/data"));
            mRootRef.keepSynced(true);

            // Get the Preference Objects
            final ListPreference listPreference = (ListPreference) findPreference("current_event");
            // Filled once at creation and refreshed each time the list is clicked.
            setListPreferenceData(listPreference);

            // Add listener for the event, lists the event titles as the entries and the keys as the values
            listPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    setListPreferenceData(listPreference); // refresh data when the preference is clicked
                    // Returning false leaves the click unhandled, so the list dialog still opens.
                    return false;
                }
            });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mRootRef.child("events").removeEventListener(mEventsListener);
        }

        // Logs the key of a changed preference
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Log.v("Save Prefs:", key);
        }

        // Gets the event name and key
        public void setListPreferenceData(final ListPreference lp) {
            // Get the Events
            Firebase mRefEvents = mRootRef.child("events");
            if (mEventsListener != null) {
                mRefEvents.removeEventListener(mEventsListener);
            }
            mEventsListener = mRefEvents.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    Log.v("Event Pref: ", "Child Added");

                    // Store the event name and key in the event hash map
                    mEvents.put(dataSnapshot.getValue(String.class), dataSnapshot.getKey());

                    // Create arrays for titles and keys
                    ArrayList<String> aEventName = new ArrayList<String>();
                    ArrayList<String> aEventValue = new ArrayList<String>();

                    // Loop through events and add to array lists
                    Iterator it = mEvents.entrySet().iterator();
                    while(it.hasNext()) {
                        Map.Entry pair = (Map.Entry)it.next();
                        aEventName.add(pair.getKey() + "");
                        aEventValue.add(pair.getValue() + "");
                    }
                    // create array of lists and cast to char sequence
                    CharSequence[] events = aEventName.toArray(new CharSequence[aEventName.size()]);
                    CharSequence[] eventValues = aEventValue.toArray(new CharSequence[aEventValue.size()]);

                    // Set the ListPreference
                    lp.setEntries(events);
                    lp.setEntryValues(eventValues);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                    Log.v("Event Pref: ", "Child Changed");
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                    Log.v("Test: ", "Child Moved");
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    Log.v("Test: ", "Child Cancelled");
                }
            });
        }
    }
}
