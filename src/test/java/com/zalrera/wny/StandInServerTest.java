package com.zalrera.wny;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalrera.standin.StandInServer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the tests that talk to the web services: starts the stand-in server (stubs/server) for
 * the test class and stops it afterwards. The hosts reach it through -Djdk.net.hosts.file.
 */
public abstract class StandInServerTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** Runs the main looper until the condition holds, while background work (Volley, AsyncTask) goes on. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
