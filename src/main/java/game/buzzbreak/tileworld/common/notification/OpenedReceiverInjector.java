/*
 * A static setter that assigns the package-private NotificationPoster field of an
 * FCMNotificationOpenedReceiver directly.
 */
package game.buzzbreak.tileworld.common.notification;

import app.notifications.NotificationPoster;

public abstract class OpenedReceiverInjector {

    public static void injectNotificationHandler(FCMNotificationOpenedReceiver instance,
                                                 NotificationPoster notificationHandler) {
        instance.notificationHandler = notificationHandler;
    }
}
