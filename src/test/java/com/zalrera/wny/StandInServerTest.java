package com.zalrera.wny;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.zalrera.standin.StandInServer;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the tests that talk to the web services: starts the stand-in server (stubs/server) for
 * the test class and stops it afterwards. The hosts reach it through -Djdk.net.hosts.file.
 * Every Robolectric test extends it: after each test the AsyncTask queue is let run out, and
 * Picasso's singleton, which the application (Directory) sets once a process, is released.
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

    @After
    public void settle() throws Exception {
        // Requests still queued on the AsyncTask queue would hold up the next test's.
        AtomicBoolean queueDone = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> queueDone.set(true));
        waitFor(queueDone::get);
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Runs the main looper until the condition holds, while background work (Volley, AsyncTask) goes on. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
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
