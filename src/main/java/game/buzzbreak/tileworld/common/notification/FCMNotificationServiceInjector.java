/*
 * Static setters that each assign one injected field of an FCMNotificationService instance, one
 * method per field. They write the package-private fields directly, so those fields must stay
 * visible within this package for these methods to compile.
 */
package game.buzzbreak.tileworld.common.notification;

import net.ellazo.TaskExecutor;

import app.notifications.NotificationPoster;

import preferences.AuthPreferencesManager;
import preferences.CommonPreferencesManager;

public abstract class FCMNotificationServiceInjector {

    /**
     * There is no null check, so a null argument is stored as is and only fails later, when the
     * service uses the field.
     */
    public static void injectNotificationHandler(FCMNotificationService instance,
                                                 NotificationPoster notificationHandler) {
        instance.notificationHandler = notificationHandler;
    }

    public static void injectCommonPreferences(FCMNotificationService instance,
                                               CommonPreferencesManager commonPreferences) {
        instance.commonPreferences = commonPreferences;
    }

    public static void injectAuthManager(FCMNotificationService instance,
                                         AuthPreferencesManager authManager) {
        instance.authManager = authManager;
    }

    public static void injectTaskExecutor(FCMNotificationService instance, TaskExecutor taskExecutor) {
        instance.taskExecutor = taskExecutor;
    }
}
