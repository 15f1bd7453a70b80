/*
 * An activity opened from a tapped notification: it passes its intent to the injected
 * NotificationPoster's handleOpen and then finishes at once, so it shows nothing and returns to
 * whatever was below it.
 */
package game.buzzbreak.tileworld.common.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import javax.inject.Inject;

import app.di.AppComponentHost;
import app.notifications.NotificationPoster;

public class FCMNotificationOpenedReceiver extends Activity {

    @Inject NotificationPoster notificationHandler;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppComponentHost) getApplicationContext()).getAppComponent().inject(this);
        // The injection on the line above must run first, or notificationHandler would still be
        // null here.
        notificationHandler.handleOpen(getIntent());
        finish();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // No injection is needed here, because onNewIntent only reaches an instance whose onCreate
        // has already run.
        notificationHandler.handleOpen(intent);
        finish();
    }
}
