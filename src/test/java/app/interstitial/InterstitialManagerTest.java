/*
 * Drives InterstitialManager's preload and show through an AdGraph, checking the listener
 * callbacks and the steps logged under "ad_flow" and "ad_event". heard tags every callback with
 * adRequestId, which the tests expect to hold the extra passed to show. The first test uses the
 * stock factory. The second uses StayingAdFactory, whose MAX ad never closes by itself, to test
 * the scheduleClose and cancelClose fallback on the looper clock. Each test builds its own graph,
 * and tearDown closes it.
 */
package app.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.loader.AdLoader;
import ads.request.AdRequest;

import android.app.Activity;
import android.os.Looper;

import interstitial.BaseInterstitialAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediation.core.AdGraph;
import mediation.core.AdapterFactory;

import models.AdUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

    private AdGraph graph;
    private final List<String> heard = new ArrayList<>();
    /**
     * Every callback is recorded with its adRequestId, so assertions check the order of events and
     * the extra they carry.
     */
    private final InterstitialManager.PlaybackListener listener = new InterstitialManager.PlaybackListener() {
        @Override
        public void onShowFailed(String placement, String adSessionId, String adRequestId) {
            heard.add("failed " + adRequestId);
        }

        @Override
        public void onImpression(String placement, String adSessionId, String adRequestId) {
            heard.add("impression " + adRequestId);
        }

        @Override
        public void onClick(String placement, String adSessionId, String adRequestId) {
            heard.add("click " + adRequestId);
        }

        @Override
        public void onClosed(String placement, String adSessionId, String adRequestId) {
            heard.add("closed " + adRequestId);
        }
    };

    /** MAX's ad, as an activity of its SDK shows it: displayed, and on screen until it is closed. */
    private static class StayingAdFactory extends AdapterFactory {
        @Override
        public AdLoader createInterstitialAd(AdRequest request, AdUnit unit, AdLoader.AdLoadListener listener) {
            // Only applovin_max units get the staying ad; every other platform loads through the
            // parent factory.
            if (!"applovin_max".equals(unit.getPlatform())) {
                return super.createInterstitialAd(request, unit, listener);
            }
            return context -> listener.onSuccess(request, unit, new BaseInterstitialAdapter(request, unit) {
                @Override
                public boolean show(Activity activity, InterstitialListener showListener) {
                    // show reports the impression and never onClosed, so only the manager's close
                    // fallback can end this ad.
                    showListener.onImpression(this.request, this.unit);
                    return true;
                }

                @Override
                public boolean isReady() {
                    return true;
                }
            });
        }
    }

    @After
    public void tearDown() {
        graph.close();
    }

    @Test
    public void preloadedAdShowsWithTheCallersExtraAndNothingReadyFailsAtOnce() throws Exception {
        graph = new AdGraph(new AdapterFactory());
        InterstitialManager manager = new InterstitialManager(graph.taskExecutor, graph.adPreferences,
                graph.tracker, graph.adapters);

        // show returns true only if an ad is ready, so preload and settle must fill the pool
        // first.
        manager.preload(graph.activity, "level_end");
        graph.settle();
        assertTrue(manager.show(graph.activity, "level_end", "extra-7", listener));
        graph.settle();

        // The shown ad reports impression and then closed, both with the caller's "extra-7".
        assertEquals(Arrays.asList("impression extra-7", "closed extra-7"), heard);
        assertEquals(Arrays.asList("start", "cache_available", "impression", "dismiss"),
                graph.steps("ad_flow", "level_end"));
        // Index 2 of ad_flow is the "impression" step; its unit_id shows that the max-inter unit
        // was the one shown.
        assertEquals("max-inter", graph.events("ad_flow", "level_end").get(2).getString("unit_id"));
        // Both loads start before either succeeds, so preload runs two units' loads side by side.
        assertEquals(Arrays.asList("ad_load_start", "ad_load_start", "ad_load_success", "ad_load_success"),
                graph.steps("ad_event", "level_end"));

        // The shown ad has left the pool and nothing was preloaded since.
        assertFalse(manager.show(graph.activity, "level_end", "extra-8", listener));
        assertEquals(2, heard.size());
        graph.settle();
        assertEquals("empty_cache", graph.steps("ad_flow", "level_end").get(5));
    }

    @Test
    public void closeFallbackIsCancelledWhenTheAdsActivityShowsAgainAndReportsOneClose() throws Exception {
        graph = new AdGraph(new StayingAdFactory());
        InterstitialManager manager = new InterstitialManager(graph.taskExecutor, graph.adPreferences,
                graph.tracker, graph.adapters);
        // The activity class name passed to scheduleClose and cancelClose is the one the ad's SDK
        // shows it in.
        String adActivity = "com.applovin.adview.AppLovinFullscreenActivity";
        manager.preload(graph.activity, "level_end");
        graph.settle();
        assertTrue(manager.show(graph.activity, "level_end", "extra-9", listener));

        // Its activity is destroyed and shown again: the ad is still on screen.
        manager.scheduleClose(adActivity);
        manager.cancelClose(adActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList("impression extra-9"), heard);

        // Destroyed twice with no close from the network: the ad is closed once.
        manager.scheduleClose(adActivity);
        manager.scheduleClose(adActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("impression extra-9", "closed extra-9"), heard);
    }
}
