package game.buzzbreak.tileworld;

import java.io.IOException;
import java.io.UncheckedIOException;

import backend.BackendServer;
import preferences.ApiPreferencesManager;

/**
 * The app as the launcher and the bridge tests run it: before the real App starts, the backend
 * stand-in is started on this machine and the base-url setting is pointed at it.
 */
public class LauncherApp extends App {

    static BackendServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = BackendServer.start();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new ApiPreferencesManager(this, false).setBaseUrl(server.getBaseUrl());
        super.onCreate();
    }
}
