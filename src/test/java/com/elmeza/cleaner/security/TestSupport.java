/*
 * Gives the tests their shared setup. It keeps one lazily created ScanServer per JVM, registers a
 * media provider, writes sized files under external storage, and waits on the main looper.
 * server() and stopServer() are synchronized around the static field, so a stop followed by
 * server() yields a fresh server on the same port.
 */
package com.elmeza.cleaner.security;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.MediaProviderStandIn;
import standin.ScanServer;

/**
 * What runs and tests do as the host: the stand-in scan server on the port that the build's
 * cleaner.domain names, the stand-in media provider, and waiting for the app's threads.
 */
public class TestSupport {
    /**
     * The newest version number the server announces. It is passed when the server is created and
     * drives the app's update check.
     */
    public static final int NEWEST_VERSION = 2;
    public static final String UPDATE_URL = "https://www.cleaner.example/download";
    private static ScanServer server;

    /**
     * Creates the server on the first call and returns that same instance on later calls, until
     * stopServer clears it.
     */
    public static synchronized ScanServer server() throws Exception {
        if (server == null) {
            String domain = System.getProperty("cleaner.domain");
            // The port is the text after the last ':' in the cleaner.domain property. For example,
            // a value ending in ":8123" gives port 8123.
            int port = Integer.parseInt(domain.substring(domain.lastIndexOf(':') + 1));
            server = new ScanServer(port, "stubs/blacklist.txt", NEWEST_VERSION, UPDATE_URL, "A new version is out, update now?");
        }
        return server;
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            // Clearing the field makes the next server() call start a new server.
            server = null;
        }
    }

    public static void registerMediaProvider() {
        // Registers the provider under the "media" authority, so the app's queries to that
        // authority reach it.
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
    }

    /**
     * Writes a file of the given size at the path under external storage, folders included.
     */
    public static File file(String path, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Creates any missing parent folders first, so deep paths such as
        // "Android/data/<pkg>/cache/..." can be written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The file holds size zero bytes. For example, a size of 5000 gives a 5000-byte file.
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs 500 rounds. Each round advances the looper's clock by 100 ms and runs what is due,
        // checks the condition, then sleeps 20 ms of real time so background threads can move on.
        // That is about ten seconds of wall time before it fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // fail throws an AssertionError, which a caller can catch when a missing result is
        // allowed.
        fail("timed out");
    }
}
