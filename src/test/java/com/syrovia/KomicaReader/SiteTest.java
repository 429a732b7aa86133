/*
 * Base for the reader tests: before each test it starts a fresh BoardSites server, routes the
 * app's HTTP client to it and clears ReaderMain's static menus, and after each test it stops the
 * server. Its helpers start readers from intents and wait for their pages by advancing the main
 * looper while background loads run.
 */
package com.syrovia.KomicaReader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.syrovia.stubs.BoardSites;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app against the board sites' stand-in, as AppLauncher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest {
    static final String PIX = "http://komica.org/pix/index.htm";
    static final String FUTA = "http://komica.org/futa/index.htm";
    BoardSites sites;

    @Before
    public void serve() throws Exception {
        sites = BoardSites.start();
        // Every host goes through this proxy, so komica.org URLs stay as written.
        KApplication.httpClient.setProxy("127.0.0.1", sites.port());
        // Menus kept in these static fields would otherwise carry over from an earlier test.
        ReaderMain.komicaMenu = ReaderMain.camikoMenu = ReaderMain.k2Menu = ReaderMain.c2Menu = null;
    }

    @After
    public void stop() {
        sites.stop();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Each round advances the main looper 10 ms and sleeps 10 ms so loader threads can run. It
     * never fails on timeout and leaves that to the caller's asserts.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static ReaderMain start(Intent intent) throws InterruptedException {
        ReaderMain reader = Robolectric.buildActivity(ReaderMain.class, intent).setup().get();
        // Returns once posts arrive, or when waitFor gives up.
        waitFor(() -> !reader.threadPage.posts.isEmpty());
        return reader;
    }

    static ReaderMain open(String url, boolean inReply) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderMain.class).putExtra("posturl", url);
        return start(inReply ? intent.putExtra("inreply", "1") : intent);
    }

    /** Starts the page that reader opened last, as Android would. */
    static ReaderMain follow(ReaderMain reader) throws InterruptedException {
        return start(shadowOf(reader).getNextStartedActivity());
    }

    static View row(ReaderMain reader, int position) {
        // getChildAt counts visible children only, so the position is shifted by the first visible
        // one; off-screen rows give null.
        return reader.getExpandableListView().getChildAt(position - reader.getExpandableListView().getFirstVisiblePosition());
    }

    /** Posts a form to the site, as another visitor would. */
    static void postToSite(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Asking for the status sends the form and waits for the reply; the request reaches the
        // local server through the JVM proxy that BoardSites.start sets.
        conn.getResponseCode();
    }
}
