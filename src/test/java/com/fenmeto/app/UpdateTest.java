/*
 * Robolectric tests of the startup update check and of UpdateActivity. launchWith serves a fixed
 * JSON body from a local JDK HttpServer at update_json_url, launches MainActivity and drains the
 * main looper before any assertions. A started UpdateActivity plus a finishing MainActivity marks
 * a forced update.
 */
package com.fenmeto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Kept so that stopServer frees the port after each test, failed ones included; null when no
     * server is running.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
        server = null;
    }

    // Serves json at update_json_url, launches MainActivity and lets its update check end.
    private MainActivity launchWith(String json) throws Exception {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.update_json_url));
        // Binding the exact host and port from the resource makes the app's request reach this
        // server; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so the declared size
            // matches what is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The task's background work runs as soon as it is started; its result waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling delivers the task's queued result, so any update screen has been started by the
        // time this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void requiredNewerVersionOpensTheUpdateScreenAndFinishes() throws Exception {
        // versionCode 2 counts as newer here, while the second no-update case shows that 1 does
        // not.
        MainActivity activity = launchWith("{\"versionCode\": 2, \"updateRequired\": true,"
                + " \"updateUrl\": \"https://example.com/app\", \"message\": \"Please update\"}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.com/app", started.getStringExtra("updateUrl"));
        assertEquals("Please update", started.getStringExtra("message"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noUpdateWhenNotRequiredNotNewerOrIncomplete() throws Exception {
        // Each answer differs from the forcing one in a single way: not required, version 1, or no
        // message.
        String[] answers = {
            "{\"versionCode\": 2, \"updateRequired\": false, \"updateUrl\": \"u\", \"message\": \"m\"}",
            "{\"versionCode\": 1, \"updateRequired\": true, \"updateUrl\": \"u\", \"message\": \"m\"}",
            "{\"versionCode\": 2, \"updateRequired\": true, \"updateUrl\": \"u\"}",
        };
        for (String json : answers) {
            MainActivity activity = launchWith(json);
            assertNull(json, shadowOf(activity).getNextStartedActivity());
            assertFalse(json, activity.isFinishing());
            // The server must stop inside the loop, because the next launchWith binds the same
            // address and would fail while it is held.
            stopServer();
        }
    }

    @Test
    public void updateScreenShowsTheMessageAndItsButtonOpensTheUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
                .putExtra("updateUrl", "https://example.com/app").putExtra("message", "Please update");
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        assertEquals("Please update", ((TextView) activity.findViewById(R.id.update_message)).getText().toString());
        activity.findViewById(R.id.update_button).performClick();
        // The button opens the URL as a plain VIEW intent.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/app", view.getDataString());
    }
}
