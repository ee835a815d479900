package uk.co.obtabex.starfuryconventionportal;

import static org.robolectric.Shadows.shadowOf;
import static uk.co.obtabex.starfuryconventionportal.PortalActivityTest.badge;
import static uk.co.obtabex.starfuryconventionportal.PortalActivityTest.notification;
import static uk.co.obtabex.starfuryconventionportal.PortalActivityTest.posted;
import static uk.co.obtabex.starfuryconventionportal.PortalActivityTest.prefs;
import static uk.co.obtabex.starfuryconventionportal.PortalActivityTest.rows;
import static uk.co.obtabex.starfuryconventionportal.PortalActivityTest.texts;

import android.app.Notification;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app as its users see it, with Robolectric as the host: starts the database stand-in
 * with the sample data (or -Ddata=FILE), lets Robolectric create the Application and
 * PortalActivity, and prints the screen and each notification whenever they change, for
 * -Dseconds=N (300 by default). -DdoNotify=true, -Dticket_type, -Dticket_number and
 * -Dcurrent_event give the saved settings. Outside the default test run: mvn -q test -Dtest=PortalRun
 */
@RunWith(RobolectricTestRunner.class)
public class PortalRun {

    @Rule
    public final PortalServer server = new PortalServer(System.getProperty("data", "stubs/server/data.json"));

    @Test
    public void run() throws Exception {
        System.out.println("Database stand-in: " + server.url);
        // The settings a guest saved earlier, as the device would keep them.
        SharedPreferences.Editor settings = prefs().edit().putBoolean("doNotify", Boolean.getBoolean("doNotify"));
        for (String key : new String[] {"ticket_type", "ticket_number", "current_event"}) {
            if (System.getProperty(key) != null) settings.putString(key, System.getProperty(key));
        }
        settings.commit();
        PortalActivity activity = Robolectric.buildActivity(PortalActivity.class).setup().get();
        long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 300);
        String shown = "";
        Notification notified = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String screen = String.join("\n", texts(activity)) + "\nBadge: " + badge(activity)
                    + "\nAutographs:\n  " + String.join("\n  ", rows(activity)) + "\n";
            if (!screen.equals(shown)) System.out.println(shown = screen);
            if (posted(activity) != null && posted(activity) != notified) System.out.println("Notification: " + notification(activity) + "\n");
            notified = posted(activity);
            Thread.sleep(200);
        }
    }
}
