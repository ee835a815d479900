/*
 * Robolectric tests of the PortalPreferences settings screen against the local server. They check
 * that the current-event list fills from the server's events and refreshes on a click, that each
 * saved setting is logged, and that saved settings reach a PortalActivity that was stopped and
 * restarted. Log lines and row counts show whether a listener is attached once and whether it is
 * dropped when its screen closes. Data changes go through server.write, which returns once the
 * server has confirmed the write.
 */
package uk.co.obtabex.starfuryconventionportal;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static uk.co.obtabex.starfuryconventionportal.PortalActivityTest.badge;
import static uk.co.obtabex.starfuryconventionportal.PortalActivityTest.notification;
import static uk.co.obtabex.starfuryconventionportal.PortalActivityTest.rows;
import static uk.co.obtabex.starfuryconventionportal.PortalServer.await;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PortalPreferencesTest {

    @Rule
    public final PortalServer server = new PortalServer();

    /** The current-event list as title: key. */
    private static Map<String, String> events(ListPreference list) {
        Map<String, String> events = new HashMap<>();
        // The entries are checked for null on every pass because the list has none until events
        // arrive; in that case the map stays empty.
        for (int i = 0; list.getEntries() != null && i < list.getEntries().length; i++) {
            events.put(list.getEntries()[i].toString(), list.getEntryValues()[i].toString());
        }
        return events;
    }

    private static long adds() {
        // Each "Child Added" line under this tag is one event delivered to an events listener, so
        // a new event that adds exactly one line shows that exactly one listener is attached.
        return ShadowLog.getLogsForTag("Event Pref: ").stream().filter(log -> log.msg.equals("Child Added")).count();
    }

    private static PreferenceFragment open() throws InterruptedException {
        PortalPreferences activity = Robolectric.buildActivity(PortalPreferences.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // The sample data holds two events, so two entries means the list was filled from the
        // server.
        await(() -> events((ListPreference) fragment.findPreference("current_event")).size() == 2);
        return fragment;
    }

    /** Chooses Gold 42, notifications on and the event ex17 as a guest would. */
    private static void choose(PreferenceFragment fragment) {
        ((ListPreference) fragment.findPreference("ticket_type")).setValue("Gold");
        ((EditTextPreference) fragment.findPreference("ticket_number")).setText("42");
        ((CheckBoxPreference) fragment.findPreference("doNotify")).setChecked(true);
        ((ListPreference) fragment.findPreference("current_event")).setValue("ex17");
    }

    @Test
    public void settingsListEventsAndLogEachChange() throws Exception {
        PreferenceFragment fragment = open();
        ListPreference event = (ListPreference) fragment.findPreference("current_event");
        assertEquals(Map.of("Example Con 2016", "ex16", "Example Con 2017", "ex17"), events(event));

        // A renamed event reaches the list when the list is clicked, and the list still opens.
        server.write("events/ex17", "Example Con 2017 moved");
        ((ListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(null, 3, 3);
        await(() -> "ex17".equals(events(event).get("Example Con 2017 moved")));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // The click replaced the events listener, so a new event is added once.
        long added = adds();
        server.write("events/ex18", "Example Con 2018");
        // The count is read right after write returns. One more line, not two, shows that the
        // listener replaced by the click no longer reacts.
        assertEquals(added + 1, adds());

        choose(fragment);
        // The Save Prefs lines follow the order in which choose set the four settings, one line
        // per change.
        assertEquals(asList("ticket_type", "ticket_number", "doNotify", "current_event"),
                ShadowLog.getLogsForTag("Save Prefs:").stream().map(log -> log.msg).collect(Collectors.toList()));

        ((PortalPreferences) fragment.getActivity()).finishPreferencePanel(fragment, Activity.RESULT_OK, null);
        assertEquals("Prefs saved", ShadowToast.getTextOfLatestToast());
        // The closed screen listens no more.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Once the fragment is removed, the new event ex19 adds no line, so the count stays where
        // it was.
        server.write("events/ex19", "Example Con 2019");
        assertEquals(added + 1, adds());
    }

    @Test
    public void savedSettingsReachTheMainScreen() throws Exception {
        ActivityController<PortalActivity> main = Robolectric.buildActivity(PortalActivity.class).setup();
        // With no ticket saved yet, the badge shows "--".
        assertEquals("--", badge(main.get()));
        // The main screen is paused and stopped before settings open; restart and resume below
        // then pick up the changed settings.
        main.pause().stop();

        PreferenceFragment fragment = open();
        choose(fragment);
        fragment.getActivity().finish();

        main.restart().resume();
        // Gold and 42 give the badge "G42".
        assertEquals("G42", badge(main.get()));
        await(() -> rows(main.get()).size() == 3);
        // Room 4 arrives while the restarted screen listens, and the count of four rows below
        // shows it was added once.
        server.write("autos/Room 4", Map.of("State", "Closed", "notes", "Guest D"));
        server.send("PATCH", "/autos", "{\"Room 1/notes\": \"Guest A signing\"}");
        // Ticket 42 lies inside Room 1's range G1-50, so the notes change calls the ticket.
        await(() -> "Convention Portal: Your ticket is being called for Guest A signing".equals(notification(main.get())));
        // The restarted screen listens once, and the closed one no more.
        assertEquals(4, rows(main.get()).size());
        main.pause().stop().destroy();
        server.write("autos/Room 1/notes", "Guest A done");
        // After destroy, the row keeps the old notes, which shows the destroyed screen no longer
        // takes updates.
        assertEquals("Room 1 | G1-50 | Guest A signing", rows(main.get()).get(0));
    }
}
