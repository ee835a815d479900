/*
 * Robolectric tests that start PortalActivity against the local server that the PortalServer rule
 * launches, then check what the screen and notifications show as the server's data changes. Static
 * helpers read the header texts, the drawer badge, the autograph rows and the posted notification,
 * and PortalPreferencesTest and PortalRun reuse them. Settings go in through prefs(), either
 * before the activity is built or between data changes. The tests change data with server.send and
 * then call await, which runs the main looper where updates land until the screen matches or ten
 * seconds pass.
 */
package uk.co.obtabex.starfuryconventionportal;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.obtabex.starfuryconventionportal.PortalServer.await;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PortalActivityTest {

    /**
     * A new rule instance per test starts a fresh server from the sample data and stores its URL
     * in data_url before the test body runs, so every test begins from the same rows and texts.
     */
    @Rule
    public final PortalServer server = new PortalServer();

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The badge lives in the navigation drawer's first header view, not in the activity's content,
     * so it is looked up there.
     */
    static String badge(PortalActivity activity) {
        return text(((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0), R.id.BadgeNumber);
    }

    /**
     * The tests compare against lists in this same order, with the header first and the footer
     * last.
     */
    static List<String> texts(PortalActivity activity) {
        View root = activity.findViewById(R.id.drawer_layout);
        return asList(text(root, R.id.textHeaderMain), text(root, R.id.textDataRegistration),
                text(root, R.id.textDataPhotoSales), text(root, R.id.textDataTenByEights),
                text(root, R.id.textDataHall), text(root, R.id.textFooter));
    }

    static List<String> rows(PortalActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listDataAutos);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row for each
            // position, so rows can be read even if the ListView never laid out its children; a
            // row reads, for example, "Room 1 | G1-50 | Guest A".
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.txtRoom) + " | " + text(row, R.id.txtTickets) + " | " + text(row, R.id.txtNotes));
        }
        return rows;
    }

    /** The notification on screen, or null; the app posts each one under id 0. */
    static Notification posted(PortalActivity activity) {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** The title and text of the notification on screen, or null. */
    static String notification(PortalActivity activity) {
        Notification notification = posted(activity);
        // Joins the title and text as "title: text", for example "Convention Portal Alert: Doors
        // open".
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    static SharedPreferences prefs() {
        // This is the same default store that PortalServer writes data_url into, so values written
        // here are the ones the app reads.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static PortalActivity start() throws InterruptedException {
        PortalActivity activity = Robolectric.buildActivity(PortalActivity.class).setup().get();
        // The sample data holds three autograph rooms, so three rows means the first load from the
        // server has reached the list.
        await(() -> rows(activity).size() == 3);
        return activity;
    }

    @Test
    public void startsWithToolbarDrawerAndBadge() {
        // There is no wait for server data here, because only the layout built during setup is
        // checked.
        PortalActivity activity = Robolectric.buildActivity(PortalActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof ObtabexPortal);
        assertEquals("Convention Portal", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertEquals(5, ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().size());
        assertNotNull(((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.BadgeNumber));
    }

    @Test
    public void liveTextsFollowTheDatabase() throws Exception {
        PortalActivity activity = start();
        // The first text adds the prefix "Convention: " to the convention name, while the other
        // texts show their values as stored.
        await(() -> texts(activity).equals(asList("Convention: Example Con 2017", "Registration open 9am to 6pm",
                "Photo sales at desk 2", "Ten-by-eights at desk 3", "Main hall: opening ceremony at 10am",
                "Example Events convention portal")));

        // A PATCH at the top with keys such as "sales/registration" changes just those nested
        // values and leaves the rest untouched.
        server.send("PATCH", "", "{\"convention\": \"Con B\", \"sales/registration\": \"Reg B\", \"sales/photos\": \"Photos B\","
                + " \"sales/tenbyeight\": \"Ten B\", \"hall\": \"Hall B\", \"footer\": \"<i>Footer</i> B\"}");
        // The footer is sent with an i tag but expected as plain "Footer B", so the screen shows
        // the markup's text without its tags.
        await(() -> texts(activity).equals(asList("Convention: Con B", "Reg B", "Photos B", "Ten B", "Hall B", "Footer B")));
    }

    @Test
    public void autographRowsAreAddedChangedInPlaceAndRemoved() throws Exception {
        PortalActivity activity = start();
        assertEquals(asList("Room 1 | G1-50 | Guest A", "Room 2 | Closed | Guest B", "Room 3 | Last Call | Guest C"),
                rows(activity));

        // One PATCH removes Room 1 by setting it to null, changes only Room 2's State and adds
        // Room 4 whole.
        server.send("PATCH", "/autos", "{\"Room 1\": null, \"Room 2/State\": \"Open\", \"Room 4\": {\"State\": \"Open\","
                + " \"ticket_type\": \"All Tickets\", \"ticket_lower\": \"0\", \"ticket_upper\": \"0\", \"notes\": \"Guest D\"}}");
        // Room 2 keeps its notes, and its ticket column turns from Closed to its range S1-100.
        // Room 4, whose type is All Tickets, shows that type instead of a range.
        await(() -> rows(activity).equals(asList("Room 2 | S1-100 | Guest B", "Room 3 | Last Call | Guest C",
                "Room 4 | All Tickets | Guest D")));
    }

    @Test
    public void badgeIsTicketTypeInitialAndNumber() {
        prefs().edit().putString("ticket_type", "Silver").putString("ticket_number", "7").commit();
        assertEquals("S7", badge(Robolectric.buildActivity(PortalActivity.class).setup().get()));
    }

    @Test
    public void ticketCallsNotifyForOwnRangeAndLastCall() throws Exception {
        // The saved ticket is Gold 50, with notifications on and event ex17; 50 lies inside Room
        // 1's range G1-50, and Room 3 is at Last Call.
        prefs().edit().putBoolean("doNotify", true).putString("current_event", "ex17")
                .putString("ticket_type", "Gold").putString("ticket_number", "50").commit();
        PortalActivity activity = start();

        // Only the notes change, yet a change to an open room whose range holds the saved ticket
        // is enough to post the call.
        server.send("PATCH", "/autos", "{\"Room 1/notes\": \"Guest A signing\"}");
        await(() -> "Convention Portal: Your ticket is being called for Guest A signing".equals(notification(activity)));
        // The last-call notification takes the same id, so the await sees it replace the first
        // one.
        server.send("PATCH", "/autos", "{\"Room 3/notes\": \"Guest C signing\"}");
        await(() -> "Convention Portal: Last Call for Guest C signing".equals(notification(activity)));
    }

    /** Changes autos, waits until the row shows it and checks that no notification came. */
    private void assertNoTicketCall(PortalActivity activity, String change, String row) throws Exception {
        server.send("PATCH", "/autos", change);
        await(() -> rows(activity).contains(row));
        assertNull(notification(activity));
    }

    @Test
    public void noTicketCallOutOfRangeForOtherTypesWhenClosedWithoutNumberOffOrAnotherEvent() throws Exception {
        // Ticket 51 is one past Room 1's range G1-50. No step below may post anything, and each
        // step starts from the state the one before it left, so the steps must stay in this order.
        prefs().edit().putBoolean("doNotify", true).putString("current_event", "ex17")
                .putString("ticket_type", "Gold").putString("ticket_number", "51").commit();
        PortalActivity activity = start();

        assertNoTicketCall(activity, "{\"Room 1/notes\": \"Out of range\"}", "Room 1 | G1-50 | Out of range");
        // Opening Room 2 gives S1-100, which holds 51, but the room's type is Silver, not Gold.
        assertNoTicketCall(activity, "{\"Room 2/State\": \"Open\"}", "Room 2 | S1-100 | Guest B");
        // Raising the upper bound to 60 would take in 51, but the same change closes the room.
        assertNoTicketCall(activity, "{\"Room 1/State\": \"Closed\", \"Room 1/ticket_upper\": \"60\"}", "Room 1 | Closed | Out of range");
        prefs().edit().putString("ticket_number", "").commit();
        // Reopening shows G1-60, which now holds 51, but the saved ticket number is empty.
        assertNoTicketCall(activity, "{\"Room 1/State\": \"Open\"}", "Room 1 | G1-60 | Out of range");
        prefs().edit().putBoolean("doNotify", false).commit();
        // Room 3 is at Last Call, but notifications are off.
        assertNoTicketCall(activity, "{\"Room 1/State\": \"Open\", \"Room 3/notes\": \"Off\"}", "Room 3 | Last Call | Off");
        // With notifications back on, the saved event is now ex16 instead of the ex17 that made
        // calls in the test above.
        prefs().edit().putBoolean("doNotify", true).putString("current_event", "ex16").commit();
        assertNoTicketCall(activity, "{\"Room 1/notes\": \"Other event\", \"Room 3/notes\": \"Other event\"}",
                "Room 3 | Last Call | Other event");
    }

    @Test
    public void alertNotifiesForNonEmptyText() throws Exception {
        prefs().edit().putBoolean("doNotify", true).commit();
        PortalActivity activity = start();
        // The first load posts nothing, so the notification awaited below can only come from the
        // PUT.
        assertNull(notification(activity));

        // The body is a JSON string, so the PUT replaces the whole alert value with that text.
        server.send("PUT", "/alert", "\"Doors open\"");
        await(() -> "Convention Portal Alert: Doors open".equals(notification(activity)));
    }

    /** Runs the drawer's closing animation, which Robolectric doesn't draw, to its end. */
    private static void settle(DrawerLayout drawer) {
        // Moving the main looper's clock on by a second runs the scheduled close; computeScroll
        // then places the drawer where its scroller ended, and the last idle runs whatever that
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer, selects the item, checks that the drawer closed and returns what it started. */
    private static Intent select(PortalActivity activity, int item) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer at once, with no animation, so it is already open when
        // the item is selected.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // This is null when the item started nothing, which is the case for nav_current.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerItemsOpenTheirPagesAndCloseTheDrawer() {
        PortalActivity activity = Robolectric.buildActivity(PortalActivity.class).setup().get();
        assertNull(select(activity, R.id.nav_current));
        assertEquals(PortalPreferences.class.getName(), select(activity, R.id.nav_settings).getComponent().getClassName());
        int[] links = {R.id.nav_facebook, R.id.nav_twitter, R.id.nav_store};
        String[] pages = {"https://www.facebook.com/exampleevents/", "https://twitter.com/exampleevents",
                "http://store.example/collections"};
        // Links and pages are paired by index, and each link must open its page through an
        // ACTION_VIEW intent.
        for (int i = 0; i < links.length; i++) {
            Intent intent = select(activity, links[i]);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(pages[i], intent.getDataString());
        }

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // While the drawer is open, the first back press only closes it and leaves the activity
        // running.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // Once the drawer is closed, back takes its usual course and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
