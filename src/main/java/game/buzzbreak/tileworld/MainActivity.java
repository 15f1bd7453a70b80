/*
 * Connects the game engine's script to an ActivityBridge owned by the live activity. onCreate
 * records the instance in the static field current and attaches the bridge to the game container.
 * Each static entry point captures its arguments in a Command, and run hands it to whichever
 * instance is current. A call that arrives while no activity is current is dropped, not queued.
 * encryptPayload alone skips run: it calls a static bridge method on the caller's thread and
 * returns the result. onDestroy releases the bridge and clears current only if it still points at
 * that instance.
 */
package game.buzzbreak.tileworld;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.bridge.ActivityBridge;
import game.buzzbreak.tileworld.bridge.R;
import game.buzzbreak.tileworld.ui.base.BaseActivity;

/**
 * Hosts the game view and the bridge. The engine's script calls the static methods below by
 * reflection; each runs its bridge command on the UI thread.
 */
public class MainActivity extends BaseActivity {

    /**
     * Static so the reflective entry points, which have no instance, can reach an activity. It
     * holds at most one activity, the one whose onCreate ran last.
     */
    private static MainActivity current;
    private final ActivityBridge bridge = new ActivityBridge();

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A newer activity overwrites an older one here, so commands go to the most recently
        // created instance.
        current = this;
        bridge.attach(this, savedInstanceState, R.id.game_container);
    }

    @Override protected void onResume() {
        super.onResume();
        bridge.onResume();
    }

    @Override protected void onDestroy() {
        bridge.release();
        // If a second activity was created before this one is destroyed, current already names the
        // newer one; clearing it here would cut that activity off from every command.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    private static void run(Command command) {
        // The field is read into a local once, so the null check and the posted lambda use the
        // same instance. This holds even if another thread changes current before the command
        // runs.
        MainActivity activity = current;
        if (activity != null) {
            // runOnUiThread runs the command at once when called on the UI thread, and otherwise
            // posts it to the UI thread's queue.
            activity.runOnUiThread(() -> command.run(activity.bridge));
        }
    }

    /**
     * A deferred bridge call. The lambdas and method references below capture their arguments, so
     * run needs only the bridge to apply them.
     */
    private interface Command {
        void run(ActivityBridge bridge);
    }

    public static void signIn(String extra) { run(b -> b.signIn(extra)); }

    public static void logout() { run(ActivityBridge::logout); }

    public static void createVisitor(String placement) { run(b -> b.createVisitor(placement)); }

    public static void showToast(String msg) { run(b -> b.showToast(msg)); }

    public static void showDialog(String title, String confirm, String message) {
        run(b -> b.showDialog(title, confirm, message));
    }

    public static void openUrl(String url) { run(b -> b.openUrl(url)); }

    public static void requestInAppReview(String extra) { run(b -> b.requestInAppReview(extra)); }

    public static void showBanner(String placement, String extra) {
        run(b -> b.showBanner(placement, extra));
    }

    public static void resetBanner() { run(ActivityBridge::resetBanner); }

    public static void cancelBannerRefresh() { run(ActivityBridge::cancelBannerRefresh); }

    public static void checkBannerShowing() { run(ActivityBridge::checkBannerShowing); }

    public static void hideInterstitialAd(String placement) {
        run(b -> b.hideInterstitialAd(placement));
    }

    public static void loadInterstitialAd(String placement, String extra) {
        run(b -> b.loadInterstitialAd(placement, extra));
    }

    public static void loadRewardedAd(String placement, String extra) {
        run(b -> b.loadRewardedAd(placement, extra));
    }

    public static void trackCustomEvent(String name, String value, int level) {
        run(b -> b.trackCustomEvent(name, value, level));
    }

    public static void checkVpn() { run(ActivityBridge::checkVpn); }

    public static void onReady() { run(ActivityBridge::onReady); }

    public static void setSessionToken(String token) { run(b -> b.setSessionToken(token)); }

    public static void fetchHeaders() { run(ActivityBridge::fetchHeaders); }

    public static void reportElapsedTime() { run(ActivityBridge::reportElapsedTime); }

    public static void openOfferWall(String placement, String type) {
        run(b -> b.openOfferWall(placement, type));
    }

    public static void showOfferWall(String placement, String origin, String type) {
        run(b -> b.showOfferWall(placement, origin, type));
    }

    public static void logEvent(String name, String parameters) {
        run(b -> b.logEvent(name, parameters));
    }

    public static void fetchSafeInset() { run(ActivityBridge::fetchSafeInset); }

    /**
     * Needs no activity, so it returns a result even when current is null. It runs on the calling
     * thread.
     */
    public static String encryptPayload(String payload) {
        return ActivityBridge.encryptPayload(payload);
    }

    public static void setUserProperty(String value) { run(b -> b.setUserProperty(value)); }

    public static void pauseTimer() { run(ActivityBridge::pauseTimer); }

    public static void finishActivity() { run(ActivityBridge::finishActivity); }

    public static void initPerformanceMonitor() { run(ActivityBridge::initPerformanceMonitor); }

    public static void fetchElapsedTime() { run(ActivityBridge::fetchElapsedTime); }

    public static void generateChecksum(String base64Data) {
        run(b -> b.generateChecksum(base64Data));
    }

    public static void requestUnzip(String filePath, String targetDir, String extra) {
        run(b -> b.requestUnzip(filePath, targetDir, extra));
    }
}
