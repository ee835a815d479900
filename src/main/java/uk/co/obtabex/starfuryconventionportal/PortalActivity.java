/*
 * Shows a live convention dashboard fed from a Firebase tree, and raises notifications when ticket
 * calls or alerts change. The root URL of that tree comes from the data_url preference. onCreate
 * binds the views, opens the root reference and sets up the toolbar and navigation drawer. Each
 * onStart first removes the listeners of the previous onStart, then attaches value listeners for
 * the current event, title, sales, hall, footer and alert nodes, plus a child listener on autos.
 * The autos callbacks keep aAutos, the list AutoAdapter displays, in step with the server by
 * record key. The notification checks read the SP preferences fetched in onStart and
 * mCurrentEvent, which the current_event listener keeps up to date.
 */
package uk.co.obtabex.starfuryconventionportal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own drawer item listener, so onNavigationItemSelected receives every menu click
 * from the navigation view.
 */
public class PortalActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "GoogleActivity";
    private static final int RC_SIGN_IN = 9001;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private GoogleApiClient mGoogleApiClient;
    private ListView mListDataAutos;
    private TextView mTextDataHall, mTextDataPhotos, mTextDataTenByEights, mTextDataRegistration;
    private TextView mTextDataHeader, mTextDataFooter, mTextTicketNumber;
    private TextView navTextBadgeNumber;
    /**
     * Same list instance handed to AutoAdapter, so adding, replacing or removing here followed by
     * notifyDataSetChanged is what changes the rows on screen.
     */
    private ArrayList<AutoSession> aAutos = new ArrayList<AutoSession>();
    private FirebaseAnalytics mFirebaseAnalytics;
    private Firebase mRootRef;
    private Intent intent;
    private PendingIntent pIntent;
    /**
     * Assigned in onStart before any listener is attached, so the callbacks can read it; a
     * preference edited elsewhere is seen on the next read, since reads go through this object.
     */
    private SharedPreferences SP;
    /**
     * Event key last reported by the server under current_event; stays null until that first
     * callback, and while null no ticket notification can pass the event check.
     */
    private String mCurrentEvent;
    /**
     * Listeners added by the last onStart, with the reference each listens to. The next onStart
     * and onDestroy remove them, so each callback runs once and none outlives the activity.
     */
    private Map<Firebase, ValueEventListener> mValueListeners = new HashMap<Firebase, ValueEventListener>();
    /**
     * Null until the first onStart; after that it holds the autos listener, which removeListeners
     * detaches.
     */
    private ChildEventListener mAutosListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which search this layout.
        setContentView(R.layout.main);
        // Initialize the Views
        mTextDataHeader = (TextView) findViewById(R.id.textHeaderMain);
        mTextDataRegistration = (TextView) findViewById(R.id.textDataRegistration);
        mTextDataPhotos = (TextView) findViewById(R.id.textDataPhotoSales);
        mTextDataTenByEights = (TextView) findViewById(R.id.textDataTenByEights);
        mListDataAutos = (ListView) findViewById(R.id.listDataAutos);
        mTextDataHall = (TextView) findViewById(R.id.textDataHall);
        mTextDataFooter = (TextView) findViewById(R.id.textFooter);

        // Initialize Firebase
        Firebase.setAndroidContext(this);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Keep Firebase references syncronized
        mRootRef = new Firebase(PreferenceManager.getDefaultSharedPreferences(this).getString("data_url", "https://portal-data.example/data"));
        // Caches the whole tree under the root and keeps it synced. The URL is read only here, so
        // a changed data_url applies only when the activity is created again.
        mRootRef.keepSynced(true);

        // Initialize an intent for push notifications
        intent = new Intent();
        // One pending intent, built on an empty Intent, serves as the tap action of every
        // notification this activity posts.
        pIntent = PendingIntent.getActivity(PortalActivity.this, 0, intent, 0);

        // set a custom toolbar
        Toolbar myMainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myMainToolbar);

        // Setup the navigation drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, myMainToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Matches the toolbar's drawer icon to whether the drawer is currently open.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);

        // select a listener
        navigationView.setNavigationItemSelectedListener(this);

        // Find links to nav elements
        navTextBadgeNumber = (TextView) headerView.findViewById(R.id.BadgeNumber);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only with the drawer closed does it leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Settings opens PortalPreferences in-app; the three social and store items open the
        // browser; any other id only closes the drawer.
        if (id == R.id.nav_current) {
            // Already showing the current event; only the drawer is closed
        } else if (id == R.id.nav_settings) {
            // Open the preference activity
            Intent i = new Intent(getApplicationContext(), PortalPreferences.class);
            startActivity(i);
        } else if (id == R.id.nav_facebook) {
            // Open the facebook web page
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleevents/"));
            startActivity(browserIntent);
        } else if (id == R.id.nav_twitter) {
            // open the twitter web page
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleevents"));
            startActivity(browserIntent);
        } else if (id == R.id.nav_store) {
            // open the store web page
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/collections"));
            startActivity(browserIntent);
        }
        // Close the drawer by default
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // True marks the tapped item as the selected one in the drawer.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Must come first: without it, each stop-start cycle would stack another copy of every
        // listener, and each server change would fire its callbacks repeatedly.
        removeListeners();

        // Bind Array list
        final AutoAdapter adapter = new AutoAdapter(this, R.layout.autos_list,  aAutos);
        // A fresh adapter over aAutos; the list is cleared below because attaching the autos child
        // listener again replays onChildAdded for every existing record, which rebuilds it.
        mListDataAutos.setAdapter(adapter);

        // Obtain Preferences
        SP = PreferenceManager.getDefaultSharedPreferences(this);

        // Remove any existing entries on the list
        aAutos.clear();

        // Set the current badge number
        String ticket_number = SP.getString("ticket_type", "-").charAt(0) + SP.getString("ticket_number", "-");
        // Badge is the first letter of ticket_type followed by ticket_number, e.g. type "Gold" and
        // number "42" give "G42"; with neither set it reads "--".
        navTextBadgeNumber.setText(ticket_number);
        Log.v("Pref:", ticket_number);

        // Keep up with current event
        Firebase mRefCurrent = mRootRef.child("current_event");
        addValueEventListener(mRefCurrent, new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only stored, not shown; onChildChanged compares it with the user's chosen
                // current_event preference.
                mCurrentEvent = dataSnapshot.getValue(String.class);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });

        // Read the event title
        Firebase  mRefTitle = mRootRef.child("convention");
        addValueEventListener(mRefTitle, new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String text = dataSnapshot.getValue(String.class);
                // Prefixed label; a missing node shows "Convention: null" because the null value
                // is concatenated.
                mTextDataHeader.setText("Convention: " + text);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        // Parent of the three sales nodes, each bound below to its own text view.
        Firebase mRefSales = mRootRef.child("sales");
        Firebase mRefReg = mRefSales.child("registration");
        addValueEventListener(mRefReg, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String text = dataSnapshot.getValue(String.class);
                mTextDataRegistration.setText(text);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        Firebase mRefPhotos = mRefSales.child("photos");
        addValueEventListener(mRefPhotos, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String text = dataSnapshot.getValue(String.class);
                mTextDataPhotos.setText(text);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        Firebase mRefTenByEight = mRefSales.child("tenbyeight");
        addValueEventListener(mRefTenByEight, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String text = dataSnapshot.getValue(String.class);
                mTextDataTenByEights.setText(text);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        // Create the autos table
        Firebase mRefAutos = mRootRef.child("autos");
        // Firebase calls onChildAdded once per record already under autos and again for each new
        // one; each record's key is its room name and its children are strings.
        mAutosListener = mRefAutos.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {

                // Get the map for this record
                Map<String, String> value = (Map<String, String>) dataSnapshot.getValue();
                Log.v("Added: ", value.get("tickets") + " " + dataSnapshot.getKey() + " " + value.get("notes") + " " + value.get("State"));

                // Column label: "Closed" when State is Closed; the type itself for Last Call or
                // All Tickets; otherwise first letter of the type plus the range, e.g. Gold with 1
                // and 50 gives "G1-50".
                String tickets;

                // Deal with last call/all tickets
                if(value.get("State").equals("Closed")) {
                    tickets = "Closed";
                } else if(!(value.get("ticket_type").equals("Last Call")) && !(value.get("ticket_type").equals("All Tickets"))) {
                    tickets = value.get("ticket_type").charAt(0) + value.get("ticket_lower") + "-" + value.get("ticket_upper");
                } else {
                    tickets = value.get("ticket_type");
                }

                // Insert a new entry into the list
                AutoSession temp = new AutoSession(tickets, dataSnapshot.getKey(), value.get("notes"));
                // Appended at the end, so rows follow the order the records arrive in.
                aAutos.add(temp);
                adapter.notifyDataSetChanged(); // update the adapter
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

                // Get the map for this record
                Map<String, String> value = (Map<String, String>) dataSnapshot.getValue();
                Log.v("Changed: ", value.get("ticket_type") + dataSnapshot.getKey() + value.get("notes") + " " + value.get("State"));

                // Builds the label by the same rules as onChildAdded.
                String tickets;

                // Deal with last call/all tickets
                if(value.get("State").equals("Closed")) {
                    tickets = "Closed";
                } else if(!(value.get("ticket_type").equals("Last Call")) && !(value.get("ticket_type").equals("All Tickets"))) {
                    tickets = value.get("ticket_type").charAt(0) + value.get("ticket_lower") + "-" + value.get("ticket_upper");
                } else {
                    tickets = value.get("ticket_type");
                }
                AutoSession temp = new AutoSession(tickets, dataSnapshot.getKey(), value.get("notes"));

                // change the record
                int idx = -1; // Find the index of the item to change
                // Linear search for the first row whose room_name equals the changed record's key;
                // keys are unique under one node, so at most one row should match.
                for(int i = 0; i < aAutos.size(); i++) {
                    String test = aAutos.get(i).room_name;
                    Log.v("Changed: Find Index", test + "|" + dataSnapshot.getKey());
                    if(test.equals(dataSnapshot.getKey())) {
                        idx = i;
                        Log.v("Changed: Find Index", "Found entry");
                        break;
                    }
                }
                // Replaced in place so the row keeps its position. A key not in the list changes no row.
                if(idx >= 0) {
                    aAutos.set(idx, temp);
                }
                // The update is checked against preferences only after the list is refreshed, so
                // the display changes even when no notification follows.
                adapter.notifyDataSetChanged();

                String lower = value.get("ticket_lower");
                String upper = value.get("ticket_upper");
                String state = value.get("State");

                // Send a notification if settings are set.
                Log.v("Notify", "Notify for event " + mCurrentEvent);
                Log.v("Notify", "Notifications set to " + SP.getBoolean("doNotify", false) + "And event: " + SP.getString("current_event", "null"));
                // Both gates: notifications switched on, and the event chosen in settings equals
                // the server's current event. With mCurrentEvent still null the equals test is
                // false.
                if (SP.getBoolean("doNotify", false) && SP.getString("current_event", "null").equals(mCurrentEvent)) {
                    // Send a notify for All Tickets or Last Call
                    if (value.get("ticket_type").equals("Last Call") || value.get("ticket_type").equals("All Tickets")) {
                        // Last Call and All Tickets apply to every holder, so this alert ignores
                        // the user's ticket type and number.
                        Log.v("Notify", "Last call for tickets");
                        // Send a notification!
                        Notification noti = new Notification.Builder(PortalActivity.this)
                                .setTicker("Convention Portal")
                                .setContentTitle("Convention Portal")
                                .setContentText(value.get("ticket_type") + " for " + value.get("notes"))
                                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                                .setSmallIcon(R.drawable.ic_time_to_queue_24dp)
                                .setContentIntent(pIntent)
                                .build();
                        noti.flags = Notification.FLAG_AUTO_CANCEL;
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // Fixed id 0 means this replaces whatever notification this activity last
                        // posted instead of adding a new one.
                        notificationManager.notify(0, noti);
                    }

                    // If the ticket type is the same and within the range
                    if (SP.getString("ticket_type", "None").equals(value.get("ticket_type")) && SP.getBoolean("doNotify", false) && state.equals("Open")) {
                        // Bounds are inclusive, so ticket 50 matches range 1-50. A ticket number that
                        // isn't a whole number of up to nine digits, such as an empty one, is in no
                        // range. Lower and upper must parse as integers or NumberFormatException is
                        // thrown. An unset ticket number defaults to 0.
                        if (SP.getString("ticket_number", "0").matches("\\d{1,9}") && Integer.valueOf(SP.getString("ticket_number", "0")) >= Integer.valueOf(lower) && Integer.valueOf(SP.getString("ticket_number", "0")) <= Integer.valueOf(upper)) {
                            // Reached only for an Open record of the user's own ticket type with
                            // the user's number inside lower–upper, e.g. number 42 against range
                            // 1-50.
                            Log.v("Notify", "Same ticket type and in range");

                            // Send a notification!
                            Notification noti = new Notification.Builder(PortalActivity.this)
                                    .setTicker("Convention Portal")
                                    .setContentTitle("Convention Portal")
                                    .setContentText("Your ticket is being called for " + value.get("notes"))
                                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                                    .setSmallIcon(R.drawable.ic_time_to_queue_24dp)
                                    .setContentIntent(pIntent)
                                    .build();
                            noti.flags = Notification.FLAG_AUTO_CANCEL;
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            // Same id 0 as the other notifications, so it replaces any of them
                            // still shown.
                            notificationManager.notify(0, noti);
                        } else {
                            Log.v("Notify", "Same ticket type, not in range");
                        }
                    } else {
                        Log.v("Notify", "Different ticket type");
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.v("Test: ", "Child Removed");
                // Get the map for this record
                Map<String, String> value = (Map<String, String>) dataSnapshot.getValue();
                Log.v("Removed: ", value.get("ticket_type") + dataSnapshot.getKey() + value.get("notes"));

                // Find the entry
                int idx = -1; // Find the index of the item to remove!
                // Same key search as in onChildChanged.
                for(int i = 0; i < aAutos.size(); i++) {
                    String test = aAutos.get(i).room_name;
                    Log.v("Changed: Find Index", test + "|" + dataSnapshot.getKey());
                    if(test.equals(dataSnapshot.getKey())) {
                        idx = i;
                        Log.v("Changed: Find Index", "Found entry");
                        break;
                    }
                }
                // Remove the entry, if the list has it
                if(idx >= 0) {
                    // Removing by index shifts later rows up one; the adapter then redraws from
                    // the shortened list.
                    aAutos.remove(idx);
                }
                adapter.notifyDataSetChanged(); // update the list
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                // Moves are only logged; the list keeps its arrival order.
                Log.v("Test: ", "Child Moved");
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Log.v("Test: ", "Child Cancelled");
            }
        });

        // Display the hall report
        Firebase mRefHall = mRootRef.child("hall");
        addValueEventListener(mRefHall, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String text = dataSnapshot.getValue(String.class);
                mTextDataHall.setText(text);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });

        // Display the footer text
        Firebase mRefFooter = mRootRef.child("footer");
        addValueEventListener(mRefFooter, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String text = dataSnapshot.getValue(String.class);
                // The footer node holds HTML markup, so tags render as formatting rather than
                // showing as text.
                mTextDataFooter.setText(Html.fromHtml(text));
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        // Subscribe to change in the alert message
        Firebase mRefAlert = mRootRef.child("alert");
        addValueEventListener(mRefAlert, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String text = dataSnapshot.getValue(String.class);
                // Runs on first attach as well as on every change, so a non-empty alert is posted
                // again at each onStart.
                Log.v("Alert: ", "Data Changed " + text);

                // Send a notification, only if data present and not empty text
                if(text != null && !text.isEmpty() && SP.getBoolean("doNotify", false)) {
                    // Send a notification!
                    Notification noti = new Notification.Builder(PortalActivity.this)
                            .setTicker("Convention Portal")
                            .setContentTitle("Convention Portal Alert")
                            .setContentText(text)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setVibrate(new long[] { 1000, 1000, 1000 })
                            .setSmallIcon(R.drawable.ic_settings_black_24dp)
                            .setContentIntent(pIntent)
                            .build();
                    // Auto-cancel dismisses the notification when the user taps it.
                    noti.flags = Notification.FLAG_AUTO_CANCEL;
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Id 0 again, so an alert replaces a pending ticket notification and the
                    // reverse.
                    nm.notify(0, noti);
                }
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches everything the last onStart attached, so no callback touches this activity's
        // views after it is gone.
        removeListeners();
    }

    // Adds a value listener to the reference and keeps both for removeListeners
    private void addValueEventListener(Firebase ref, ValueEventListener listener) {
        // addValueEventListener returns the listener it was given, so the map records exactly what
        // must later be removed from that reference.
        mValueListeners.put(ref, ref.addValueEventListener(listener));
    }

    // Removes the listeners that the last onStart added
    private void removeListeners() {
        // Each reference is detached from its own listener; the map is then emptied so the next
        // onStart starts fresh.
        for (Map.Entry<Firebase, ValueEventListener> listener : mValueListeners.entrySet()) {
            listener.getKey().removeEventListener(listener.getValue());
        }
        mValueListeners.clear();
        // Skipped before the first onStart. The autos listener is removed through a new autos
        // child reference of the same root, which names the same location.
        if (mAutosListener != null) {
            mRootRef.child("autos").removeEventListener(mAutosListener);
        }
    }

    // An autograph session entry
    public class AutoSession {

        // Fields
        private String tickets;
        /**
         * Holds the record key; onChildChanged and onChildRemoved find rows by comparing it with
         * the snapshot key.
         */
        private String room_name;
        private String room_notes;

        // Constructor
        public AutoSession(String tkts, String name, String notes) {
            tickets = tkts;
            room_name = name;
            room_notes = notes;
        }
    }

    // Create a custom adapter to display autograph list
    public class AutoAdapter extends ArrayAdapter<AutoSession> {

        // Fields
        Context context;
        int layoutResourceId;
        /**
         * The activity's aAutos list itself, so getView always reads the current contents.
         */
        ArrayList<AutoSession> data = null;

        // Constructor
        public AutoAdapter(Context context, int layoutResourceId, ArrayList<AutoSession> data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Init View
            View row = convertView;

            // Borrow an inflator from context to initialize View
            if(row == null) {
                // Requires the context to be an Activity, as it is when built in onStart; the
                // inflater is used only when there is no recycled row to reuse.
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                // Passing false with the parent gives the row the parent's layout parameters
                // without attaching it, since the ListView adds it itself.
                row = inflater.inflate(layoutResourceId, parent, false);
            }
            TextView name = (TextView) row.findViewById(R.id.txtRoom);
            TextView tickets = (TextView) row.findViewById(R.id.txtTickets);
            TextView notes = (TextView) row.findViewById(R.id.txtNotes);

            // Rows are recycled, so all three text views are set every time; otherwise a reused
            // row would keep another entry's text.
            AutoSession autos = data.get(position); // Use the index of the View to pull the data

            //Add data to the view
            name.setText(autos.room_name);
            tickets.setText(autos.tickets);
            notes.setText(autos.room_notes);
            return row;
        }
    }

}
