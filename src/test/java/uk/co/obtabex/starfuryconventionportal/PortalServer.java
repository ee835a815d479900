package uk.co.obtabex.starfuryconventionportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.firebase.client.Firebase;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.function.BooleanSupplier;

/**
 * Runs the database stand-in (firebase-server, installed in stubs/server) on a free port of this
 * machine for one test, points the app's data_url setting at it and changes its data through the
 * server's REST API.
 */
class PortalServer extends ExternalResource {

    private final String dataFile;
    private final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private Process process;
    String url;

    PortalServer(String dataFile) {
        this.dataFile = dataFile;
    }

    PortalServer() {
        this("stubs/server/data.json");
    }

    @Override
    protected void before() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        process = new ProcessBuilder("stubs/server/node_modules/.bin/firebase-server", "-p", "" + port,
                "-a", "127.0.0.1", "-n", "127.0.0.1:" + port, "-f", dataFile, "-e")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        url = "http://127.0.0.1:" + port + "/data";
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(100);
            }
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("data_url", url).commit();
    }

    @Override
    protected void after() {
        process.destroy();
    }

    /** Sends JSON to the data under path ("" for the top, "/autos" for its autos) by PUT or PATCH. */
    void send(String method, String path, String json) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url + path + ".json"))
                .method(method, HttpRequest.BodyPublishers.ofString(json)).build();
        HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
        assertEquals(response.body(), 200, response.statusCode());
    }

    /** Sets the value at path ("autos/Room 1/notes") as the app would and waits until the server has it. */
    void write(String path, Object value) throws InterruptedException {
        boolean[] done = {false};
        new Firebase(url).child(path).setValue(value, (error, ref) -> done[0] = true);
        await(() -> done[0]);
    }

    /** Runs the main looper, where Firebase posts its callbacks, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
