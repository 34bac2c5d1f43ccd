package com.zalrera.wny;

import com.zalrera.standin.StandInServer;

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
}
