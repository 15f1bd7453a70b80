package app.di;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.notifications.NotificationEventTracker;
import app.notifications.NotificationPoster;

import game.buzzbreak.tileworld.common.notification.FCMNotificationOpenedReceiver;
import game.buzzbreak.tileworld.common.notification.FCMNotificationService;
import game.buzzbreak.tileworld.common.notification.FCMNotificationServiceInjector;
import game.buzzbreak.tileworld.common.notification.OpenedReceiverInjector;

import net.ellazo.ApiClient;
import net.ellazo.TaskExecutor;
import net.ellazo.TaskRunner;

import preferences.ApiPreferencesManager;
import preferences.AuthPreferencesManager;
import preferences.CommonPreferencesManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

/**
 * Builds the app's object graph once and hands its shared instances to the classes that the
 * system creates (services, activities), through their injectors.
 */
public class AppComponent {

    private final CommonPreferencesManager commonPreferences;
    private final AuthPreferencesManager authPreferences;
    private final TaskExecutor taskExecutor;
    private final NotificationPoster notificationPoster;

    public AppComponent(Context context) {
        Context app = context.getApplicationContext();
        commonPreferences = new CommonPreferencesManager(app);
        authPreferences = new AuthPreferencesManager(app);
        // A debuggable build talks to the test server.
        boolean testMode = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        ApiPreferencesManager apiPreferences = new ApiPreferencesManager(app, testMode);
        ApiClient apiClient = new ApiClient(app, new OkHttpClient(), apiPreferences,
                authPreferences);
        ExecutorService executor = Executors.newCachedThreadPool();
        taskExecutor = new TaskExecutor(executor, apiClient);
        notificationPoster = new NotificationPoster(app, commonPreferences,
                new NotificationEventTracker(app, new TaskRunner(executor, apiClient)));
    }

    public void inject(FCMNotificationService service) {
        FCMNotificationServiceInjector.injectNotificationHandler(service, notificationPoster);
        FCMNotificationServiceInjector.injectCommonPreferences(service, commonPreferences);
        FCMNotificationServiceInjector.injectAuthManager(service, authPreferences);
        FCMNotificationServiceInjector.injectAnalytics(service, taskExecutor);
    }

    public void inject(FCMNotificationOpenedReceiver receiver) {
        OpenedReceiverInjector.injectNotificationHandler(receiver, notificationPoster);
    }
}
