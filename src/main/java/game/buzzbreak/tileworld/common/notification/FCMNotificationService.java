/*
 * Handles Firebase Cloud Messaging callbacks. onCreate injects the dependencies first. Each
 * incoming message has its "data" entry forwarded to NotificationPoster.handleMessage. On a token
 * refresh, the token is sent through IdSender only when an account id is stored, and it is always
 * saved in CommonPreferencesManager.
 */
package game.buzzbreak.tileworld.common.notification;

import net.ellazo.TaskExecutor;

import android.text.TextUtils;

import javax.inject.Inject;

import app.di.AppComponentHost;
import app.notifications.NotificationPoster;
import app.tracking.IdSender;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import preferences.AuthPreferencesManager;
import preferences.CommonPreferencesManager;

public class FCMNotificationService extends FirebaseMessagingService {

    @Inject NotificationPoster notificationHandler;
    @Inject CommonPreferencesManager commonPreferences;
    @Inject AuthPreferencesManager authManager;
    @Inject TaskExecutor taskExecutor;

    @Override public void onCreate() {
        super.onCreate();
        ((AppComponentHost) getApplicationContext()).getAppComponent().inject(this);
    }

    @Override public void onDeletedMessages() {
    }

    @Override public void onMessageReceived(RemoteMessage remoteMessage) {
        String data = remoteMessage.getData().get("data");
        // A message with no "data" entry, or an empty one, is dropped without any handling.
        if (data != null && !TextUtils.isEmpty(data)) {
            notificationHandler.handleMessage(data);
        }
    }

    @Override public void onNewToken(String newToken) {
        if (!TextUtils.isEmpty(authManager.getAccountId())) {
            new IdSender(this, taskExecutor).send(newToken);
        }
        // The token is saved even when no account id exists and nothing was sent.
        commonPreferences.setFcmToken(newToken);
    }
}
