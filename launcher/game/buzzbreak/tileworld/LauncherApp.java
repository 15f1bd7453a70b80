package game.buzzbreak.tileworld;

import java.io.IOException;
import java.io.UncheckedIOException;

import backend.BackendServer;
import preferences.ApiPreferencesManager;

/**
 * The app as the launcher and the bridge tests run it: before the real App starts, the backend
 * stand-in is started on this machine and the base-url setting is pointed at it. Robolectric
 * builds an App for each test, and the graphs of earlier ones stay subscribed to the process-wide
 * event bus, so each App gets a new server and the one before is stopped.
 */
public class LauncherApp extends App {

    static BackendServer server;

    /** The server that this test's App talks to. */
    public static BackendServer server() {
        return server;
    }

    @Override
    public void onCreate() {
        try {
            if (server != null) {
                server.stop();
            }
            server = BackendServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new ApiPreferencesManager(this, false).setBaseUrl(server.getBaseUrl());
        super.onCreate();
    }
}
