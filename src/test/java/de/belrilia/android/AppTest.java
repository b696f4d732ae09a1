package de.belrilia.android;

import app.database.AppState;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;

/**
 * What the app's tests share: the stand-in server on a loopback port and the app started on it as
 * on a fresh install.
 */
public abstract class AppTest {
    BackendServer server;
    AppHarness app = new AppHarness();
    AppState state;

    @Before
    public void start() throws Exception {
        server = Backend.start();
        app.start();
        state = app.activity.dialogManager;
    }

    @After
    public void stop() {
        server.stop();
    }
}
