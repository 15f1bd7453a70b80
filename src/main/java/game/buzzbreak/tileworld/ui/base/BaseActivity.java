/*
 * A base activity that, in onCreate, requests the orientation returned by requestedOrientation
 * (portrait unless a subclass overrides it) and then calls the empty setupScreen hook.
 */
package game.buzzbreak.tileworld.ui.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    protected int requestedOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(requestedOrientation());
        // This runs after super.onCreate and the orientation request, so an override can rely on
        // both.
        setupScreen();
    }

    protected void setupScreen() {
    }
}
