/*
 * Drives MainActivity's static bridge commands under Robolectric, with LauncherApp as the
 * application and a review-manager shadow. It checks both the replies sent to script and what
 * LauncherApp's server records. Replies are captured by swapping System.out for a stream that
 * keeps lines prefixed "script event: " (prefix dropped) or "offerwall shown: " (kept whole) in a
 * synchronized list. until idles the main looper and polls every 20 ms, up to 250 rounds. await
 * and find take matching events off the list, so later waits only see newer ones. setUp blocks
 * until an account id exists, so every test starts with a visitor.
 */
package game.buzzbreak.tileworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.buzzbreak.libnative.NativeUtils;

import game.buzzbreak.tileworld.bridge.R;
import preferences.ApiPreferencesManager;
import preferences.AuthPreferencesManager;
import preferences.OfferwallPreferencesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

/** Each bridge command group through MainActivity's static entry points, as script calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApp.class, shadows = ShadowReviewManagerFactory.class)
public class MainActivityTest {
    /**
     * Gives each test its own folder and files, removed after the test, used for the unzip archive
     * and target.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Events to script, "NAME DATA", as the engine stand-in prints them, and offerwalls shown. */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the original stdout so the wrapper forwards every line to it and tearDown can restore
     * it.
     */
    private PrintStream out;
    private Context app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        out = System.out;
        // Only println(String) is overridden, so only lines printed through that overload are
        // captured; autoflush keeps the forwarded output immediate.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                // println(String) accepts null, hence the guard before startsWith.
                if (line != null && line.startsWith("script event: ")) {
                    events.add(line.substring("script event: ".length()));
                } else if (line != null && line.startsWith("offerwall shown: ")) {
                    // Offerwall lines keep their prefix, and
                    // offerWallShowFailsOnlyForAnUnknownType compares them verbatim.
                    events.add(line);
                }
                super.println(line);
            }
        });
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // attach creates the visitor in the background
        until(() -> !new AuthPreferencesManager(app).getAccountId().isEmpty());
    }

    @After
    public void tearDown() {
        System.setOut(out);
    }

    /**
     * Each round idles the main looper before checking, so main-thread work posted by background
     * tasks runs. The 20 ms sleep gives background threads time. 250 rounds make roughly 5 s
     * before the timeout.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private String find(String name) {
        // Iterating a synchronized list needs its lock, since the printing thread may add
        // concurrently. Removing inside the loop is only fine because the method returns right
        // after.
        synchronized (events) {
            for (String event : events) {
                // Matching the name plus a space keeps "onX" from matching "onXResult". For
                // example, "onUnzipCompleted {...}" with name "onUnzipCompleted" yields "{...}".
                if (event.startsWith(name + " ")) {
                    events.remove(event);
                    return event.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    /** Waits for the next event of that name and takes it off the list; "null" data gives null. */
    private JSONObject await(String name) throws Exception {
        String[] data = new String[1];
        // The one-element array lets the lambda hand the found data out, since captured locals
        // must be effectively final.
        until(() -> (data[0] = find(name)) != null);
        // JSONObject cannot parse the text "null", so that data is mapped to a Java null.
        return "null".equals(data[0]) ? null : new JSONObject(data[0]);
    }

    /** Waits for the event the server got under that name and returns its payload. */
    private static JSONObject serverEvent(String name) throws Exception {
        JSONObject[] found = new JSONObject[1];
        until(() -> (found[0] = received(name)) != null);
        // The event stores its payload as a JSON string, which is parsed a second time here.
        return new JSONObject(found[0].getString("payload"));
    }

    private static JSONObject received(String name) {
        // Returns the first matching event without removing it, so repeated calls for a name see
        // the same event.
        for (JSONObject event : LauncherApp.server.received("events")) {
            if (name.equals(event.optString("event"))) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void deviceFactsCarryTheVisitorThatAttachCreated() throws Exception {
        // The count before checkVpn is the index the next device profile will have, which is read
        // at the end.
        int profiles = LauncherApp.server.received("device-profile").size();
        MainActivity.fetchHeaders();
        JSONObject headers = await("onFetchHeadersResult");
        assertEquals(new AuthPreferencesManager(app).getAccountId(), headers.getString("account_id"));
        assertEquals(new ApiPreferencesManager(app, false).getToken(), headers.getString("token"));

        MainActivity.fetchSafeInset();
        assertEquals(-1, await("onFetchDisplayCutoutSafeInsetResult").getInt("top"));
        MainActivity.fetchElapsedTime();
        assertTrue(await("onGetCurrentTimeResult").getLong("result") >= 0);

        MainActivity.checkVpn();
        assertFalse(await("onCheckIsUsingVpnResult").getBoolean("is_using_vpn"));
        // Waits up to 5000 ms for at least profiles + 1 device profiles; the new one must report
        // is_using_vpn false, as the checkVpn reply did.
        List<JSONObject> sent = LauncherApp.server.awaitReceived("device-profile", profiles + 1, 5000);
        assertEquals(false, sent.get(profiles).get("is_using_vpn"));
    }

    @Test
    public void createVisitorSetSessionTokenAndLogout() throws Exception {
        String first = new AuthPreferencesManager(app).getAccountId();
        MainActivity.createVisitor("shop");
        JSONObject visitor = await("onCreateVisitorSuccess");
        assertEquals("shop", visitor.getString("placement"));
        assertEquals(new AuthPreferencesManager(app).getAccountId(), visitor.getString("account_id"));
        // createVisitor replaces the visitor made during setUp, so the stored account id changes.
        assertNotEquals(first, visitor.getString("account_id"));

        ApiPreferencesManager api = new ApiPreferencesManager(app, false);
        MainActivity.setSessionToken("tok");
        // Runs any main-thread work the command posted before the stored token is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tok", api.getToken());

        MainActivity.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", api.getToken());
        // logout empties the token and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerShowsUntilReset() throws Exception {
        MainActivity.checkBannerShowing();
        assertFalse(await("onCheckIsShowingBannerAdResult").getBoolean("is_showing_banner_ad"));
        MainActivity.showBanner("main_banner", "b");
        // The check is resent each round because the banner appears asynchronously and an early
        // reply would be false. contains needs the exact serialized text.
        until(() -> {
            MainActivity.checkBannerShowing();
            shadowOf(Looper.getMainLooper()).idle();
            return events.contains("onCheckIsShowingBannerAdResult {\"is_showing_banner_ad\":true}");
        });
        MainActivity.resetBanner();
        // Drops earlier true replies so the next await only sees the reply sent after reset.
        events.clear();
        MainActivity.checkBannerShowing();
        assertFalse(await("onCheckIsShowingBannerAdResult").getBoolean("is_showing_banner_ad"));
    }

    @Test
    public void interstitialWithNothingReadyFailsAtOnce() throws Exception {
        MainActivity.loadInterstitialAd("main_interstitial", "first");
        shadowOf(Looper.getMainLooper()).idle();
        // Read without waiting: with nothing ready the failure is expected after a single idle.
        assertEquals("{\"placement\":\"main_interstitial\",\"extra\":\"first\"}",
                find("onInterstitialAdLoadFailure"));
    }

    @Test
    public void hideInterstitialAdPreloadsTheNextLoad() throws Exception {
        MainActivity.hideInterstitialAd("main_interstitial");
        // Gives the background work started by hide time to finish, so the following load shows at
        // once and no load failure is sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity.loadInterstitialAd("main_interstitial", "second");
        JSONObject shown = await("onInterstitialAdImpression");
        assertEquals("second", shown.getString("extra"));
        // The dismiss payload must match the impression payload field for field.
        assertEquals(shown.toString(), await("onInterstitialAdDismiss").toString());
        assertNull(find("onInterstitialAdLoadFailure"));
    }

    @Test
    public void rewardedAdIsShownAndCompleted() throws Exception {
        MainActivity.loadRewardedAd("main_rewarded", "r");
        assertEquals("r", await("onRewardedVideoAdImpression").getString("extra"));
        JSONObject closed = await("onRewardedVideoAdDismiss");
        assertEquals("main_rewarded", closed.getString("placement"));
        assertTrue(closed.getBoolean("completed"));
    }

    @Test
    public void analyticsCommandsReachTheServer() throws Exception {
        // Malformed JSON data; the final assertion expects this event never to reach the server.
        MainActivity.logEvent("bridge_bad", "{oops");
        MainActivity.logEvent("bridge_good", "{\"a\":1}");
        MainActivity.trackCustomEvent("bridge_custom", "v", 2);
        MainActivity.reportElapsedTime();
        assertEquals(1, serverEvent("bridge_good").getInt("a"));
        // The third argument of trackCustomEvent arrives as the payload's "level".
        assertEquals(2, serverEvent("bridge_custom").getInt("level"));
        assertEquals("main", serverEvent("game_init_time").getString("placement"));
        assertNull(received("bridge_bad"));
    }

    @Test
    public void checksumAndEncryption() throws Exception {
        String json = "{\"a\":1}";
        // The command takes Base64-encoded JSON and replies with the Base64 of NativeUtils.a over
        // the parsed object with 0, which is decoded and compared.
        MainActivity.generateChecksum(Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
        String checksum = await("onGenerateChecksumDataResult").getString("result");
        assertEquals(NativeUtils.a(new JSONObject(json), 0),
                new String(Base64.decode(checksum, Base64.NO_WRAP)));
        // Input that is not valid Base64 still gets a reply, with a fixed result.
        MainActivity.generateChecksum("%%%");
        assertEquals("e30=", await("onGenerateChecksumDataResult").getString("result"));

        assertFalse(new JSONObject(MainActivity.encryptPayload(json)).getString("encrypted").isEmpty());
        // encryptPayload answers directly rather than by event; input that is not JSON yields an
        // empty string.
        assertEquals("", MainActivity.encryptPayload("not json"));
    }

    @Test
    public void unzipReportsTheResultWithExtra() throws Exception {
        File zip = tmp.newFile("pack.zip");
        try (ZipOutputStream stream = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry sits under "level/", yet it is read back as one.txt directly inside the
            // target, so the entry's directory part is dropped on extraction.
            stream.putNextEntry(new ZipEntry("level/one.txt"));
            stream.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        File target = tmp.newFolder("out");
        MainActivity.requestUnzip(zip.getPath(), target.getPath(), "z1");
        assertEquals("{\"result\":true,\"extra\":\"z1\"}", await("onUnzipCompleted").toString());
        assertEquals("hello", Files.readString(new File(target, "one.txt").toPath()));

        // A missing archive reports false, with its extra still echoed.
        MainActivity.requestUnzip(new File(tmp.getRoot(), "none.zip").getPath(), target.getPath(), "z2");
        assertEquals("{\"result\":false,\"extra\":\"z2\"}", await("onUnzipCompleted").toString());
    }

    @Test
    public void offerWallShowFailsOnlyForAnUnknownType() throws Exception {
        // Waits until the offerwall list holding "playtime" is stored, so the first show has an
        // item to use.
        until(() -> new OfferwallPreferencesManager(app).findOfferwallItem("playtime") != null);
        MainActivity.showOfferWall("main", "home", "playtime");
        MainActivity.showOfferWall("main", "home", "unknown");
        // The failure carries "null" data, so await returns null and removes it. The next line
        // confirms no second failure was sent.
        assertNull(await("onOfferWallShowFailure"));
        assertFalse(events.toString().contains("onOfferWallShowFailure"));
        // Only the known type was shown, with placement "home".
        assertEquals(List.of("offerwall shown: type=playtime placement=home"), events);
    }

    @Test
    public void reviewCompletesWithItsExtra() throws Exception {
        MainActivity.requestInAppReview("after_level");
        assertEquals("after_level", await("onGooglePlayInAppReviewCompleted").getString("extra"));
        assertNull(find("onGooglePlayInAppReviewFailed"));
    }

    @Test
    public void dialogsAndUrl() throws Exception {
        MainActivity.showDialog("Title", "OK", "Body");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("Body", ((TextView) message.findViewById(android.R.id.message)).getText());

        MainActivity.openUrl("https://example.com/x");
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/x", view.getDataString());

        // signIn runs with the credential service marked unavailable and one account on the
        // device; it is expected to open its own dialog, distinct from the message dialog.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
        MainActivity.signIn("s1");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog signIn = ShadowDialog.getLatestDialog();
        assertTrue(signIn != message && signIn.isShowing());
        // Closing the dialog sends onSignInClose with the extra given to signIn.
        signIn.findViewById(R.id.close_button).performClick();
        assertEquals("s1", await("onSignInClose").getString("extra"));
    }

    @Test
    public void performanceMonitorSendsSamples() throws Exception {
        MainActivity.initPerformanceMonitor();
        JSONObject sample = await("onPerformanceUpdate");
        assertTrue(sample.has("total_pss") && sample.getDouble("native_heap_allocated") > 0);
    }
}
