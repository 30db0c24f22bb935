/*
 * Base class of the app tests. Before each test it starts a backend from the data file on a port
 * the server picks, and after the test it closes the host and stops the backend. launch starts the
 * app on a Host pointed at that backend. Tests then observe the app with reach, text, awaitToast
 * and cached. They drive the backend over HTTP with seat, lecture and action, as a seat device or
 * the admin device would.
 */
package com.elvinor.tawgeehadmin;

import android.app.Activity;
import android.widget.TextView;

import com.elvinor.tawgeehadmin.utils.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.BackendServer;
import standin.Host;

import static org.junit.Assert.assertTrue;

/**
 * Runs the app on the Host stand-in against a fresh backend stand-in for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedApp {

    protected static final Path DATA = Paths.get("stubs/backend-data.json");
    protected BackendServer backend;
    protected Host host;
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void startBackend() throws IOException {
        // Port 0 lets the server pick a free port; url() later tells which one.
        backend = new BackendServer(0, DATA);
    }

    @After
    public void stopAll() throws IOException {
        // host is null when a test never launched the app, and then only the backend is stopped.
        if (host != null) host.close();
        backend.stop();
    }

    /** A backend on the same port, fresh from data (tokens and state lost). */
    protected void restartBackend(String data) throws IOException {
        // The port is the digits after the last colon, since the greedy .* removes everything
        // before them. A url ending in ":51234" gives 51234, so url must end with the port.
        int port = Integer.parseInt(backend.url().replaceAll(".*:", ""));
        backend.stop();
        // BackendServer reads its data from a path, so the text is written to a temporary file
        // first.
        Path file = Files.createTempFile("backend", ".json");
        Files.writeString(file, data);
        // the port can still be held for a moment after stop(): retry the bind a while
        for (long end = System.currentTimeMillis() + 5000; ; ) {
            try {
                backend = new BackendServer(port, file);
                return;
            } catch (BindException e) {
                // After 5 s of failed binds the last BindException is thrown to the test.
                if (System.currentTimeMillis() > end) throw e;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt is turned into an IOException subclass so the method keeps its
                // throws clause.
                throw new InterruptedIOException();
            }
        }
    }

    /** Launches the app; token: a cached FIREBASE_TOKEN, or null. */
    protected Activity launch(String token, String serial) {
        host = new Host(backend.url(), serial, true);
        // Cached before launch so the app finds the token when it starts.
        if (token != null) Utils.cacheString(host.app, "FIREBASE_TOKEN", token);
        return host.launch();
    }

    protected <T extends Activity> T reach(Class<T> screen) {
        // Waits up to 8 s for the current activity to be of the given class, then returns it cast.
        assertTrue("reached " + screen.getSimpleName(), host.until(() -> screen.isInstance(host.current()), 8000));
        return screen.cast(host.current());
    }

    protected String text(String idName) {
        return ((TextView) host.view(idName)).getText().toString();
    }

    protected void awaitToast(String text) {
        // Only the latest toast is compared, so a matching toast that a later one replaced does
        // not count.
        assertTrue("toast " + text, host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    protected String cached(String key) {
        return Utils.getCachedString(host.app, key, "");
    }

    /** A seat device joining or leaving (the stand-in's control request). */
    protected void seat(String hall, String seat, String state) throws IOException {
        // A POST with an empty body and no media type; the query alone tells the backend which
        // seat changes.
        call(new Request.Builder().url(backend.url() + "/control/seat?hall=" + hall + "&seat=" + seat + "&state=" + state)
                .post(RequestBody.create(null, "")).build());
    }

    /** A REST call as the admin device ADMIN-12 makes it. */
    protected JsonObject api(String name, String json) throws IOException {
        MediaType type = MediaType.parse("application/json");
        // Every api call first gets a fresh token for ADMIN-12. The reply is a JSON string, and
        // its quotes are stripped, so "\"abc\"" becomes abc.
        String token = call(new Request.Builder().url(backend.url() + "/api/Android/DeviceToken")
                .post(RequestBody.create(type, "{\"deviceSerial\":\"ADMIN-12\"}")).build()).replace("\"", "");
        String reply = call(new Request.Builder().url(backend.url() + "/api/Android/" + name)
                .header("Authorization", "Bearer " + token).post(RequestBody.create(type, json)).build());
        // A reply that is not an object gives null, so callers that read a field then fail with a
        // NullPointerException.
        return reply.startsWith("{") ? JsonParser.parseString(reply).getAsJsonObject() : null;
    }

    /** A new lecture for hall 12, created through the API; its id. */
    protected String lecture() throws IOException {
        // getAsString also accepts a numeric lectureId.
        return api("CreateLecture", "{\"hallID\":12}").get("lectureId").getAsString();
    }

    /** A play/pause action on hall 12's lecture through the API, lecture type 2. */
    protected void action(String lecture, int action) throws IOException {
        // The id is inserted unquoted, so it must be numeric text: "1001" gives "lectureID":1001.
        api("PlayPause", "{\"actiontype\":" + action + ",\"hallid\":12,\"lectureID\":" + lecture + ",\"lectureType\":2}");
    }

    private String call(Request request) throws IOException {
        try (Response response = http.newCall(request).execute()) {
            // The whole body is read and the response closed. The status code is not checked, so
            // an error reply comes back as text.
            return response.body().string();
        }
    }
}
