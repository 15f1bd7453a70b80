package game.buzzbreak.tileworld;

import android.app.Application;

import app.di.AppComponent;
import app.di.AppComponentHost;
import app.util.NotificationHelper;

/**
 * The Application: makes the notification channels and holds the one component that injects the
 * app's classes. (The key-value store opens itself: PreferencesManager initializes MMKV.)
 */
public class App extends Application implements AppComponentHost {

    private AppComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationHelper.createDefaultChannels(this);
        AppComponent component = getAppComponent();
        component.getAnalyticsInitializer().initFirebase(this);
        component.getAppLifecycleTracker().initialize(this);
    }

    /**
     * Built on first use, once, so that everything it holds reads the stored settings as they are
     * then.
     */
    @Override
    public synchronized AppComponent getAppComponent() {
        if (component == null) {
            component = new AppComponent(this);
        }
        return component;
    }
}
