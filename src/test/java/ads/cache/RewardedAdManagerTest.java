/*
 * Drives RewardedAdManager.loadAd against an AdGraph whose factory adds a fake "skippable"
 * network, then checks both what the listener hears and what the tracker logs. Each test calls
 * loadAd, runs queued work with graph.settle(), and compares the heard list and graph.steps for
 * "ad_flow" and "ad_event" with the expected sequences. The placements "bonus", "empty" and
 * "timer" come from the graph's config, and the tests rely on their unit order and platforms. Each
 * test builds its own graph in setUp, and tearDown closes it.
 */
package ads.cache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import ads.adapter.Adapter;
import ads.core.BaseAdAdapter;
import ads.request.AdRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediation.core.AdGraph;
import mediation.core.AdapterFactory;

import models.AdUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdManagerTest {

    private AdGraph graph;
    private RewardedAdManager manager;
    /**
     * Events are recorded as strings in arrival order, so one assertEquals checks a whole
     * sequence; clicks add nothing.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Every entry includes extra, so a test that shares this listener between two loads can tell
     * which call each event belongs to.
     */
    private final RewardedAdManager.EventListener listener = new RewardedAdManager.EventListener() {
        @Override
        public void onAdImpression(String placement, String requestId, String extra, String platform) {
            heard.add("impression " + extra + " " + platform);
        }

        @Override
        public void onAdClicked(String placement, String requestId, String extra, String platform) {
        }

        @Override
        public void onAdDismissed(String placement, String requestId, String extra, String platform, boolean completed) {
            heard.add("dismiss " + extra + " " + completed);
        }

        @Override
        public void onShowFailed(String placement, String requestId, String extra) {
            heard.add("show failed " + extra);
        }

        @Override
        public void onLoadFailed(String placement, String requestId, String extra) {
            heard.add("load failed " + extra);
        }
    };

    /** The real networks, plus "skippable": its viewer closes the video after 10 s, unrewarded. */
    private static class SkippableFactory extends AdapterFactory {
        @Override
        public Adapter createRewardedAd(String accountId, AdRequest request, AdUnit unit, Adapter.AdapterListener listener) {
            // Only units on the "skippable" platform get the fake adapter; every other platform
            // goes through the parent factory.
            if (!"skippable".equals(unit.getPlatform())) {
                return super.createRewardedAd(accountId, request, unit, listener);
            }
            // The loader reports success at once, with an adapter that is always ready and has
            // nothing to release.
            return context -> listener.onLoaded(request, unit, new BaseAdAdapter(accountId, request, unit) {
                @Override
                public boolean show(Activity activity, AdAdapterListener showListener) {
                    showListener.onDisplayed(session, adConfig);
                    // onHidden is posted on the main looper with completed=false 10 s after
                    // display, so a test reaches the close by advancing Robolectric's clock; this
                    // adapter never reports a reward itself.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            () -> showListener.onHidden(session, adConfig, false), 10_000);
                    return true;
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void destroy() {
                }
            });
        }
    }

    @Before
    public void setUp() throws Exception {
        graph = new AdGraph(new SkippableFactory());
        // The manager shares the graph's executor, preferences, tracker and adapters, so whatever
        // it logs can be read back through graph.steps and graph.events.
        manager = new RewardedAdManager(graph.taskExecutor, graph.adPreferences, graph.tracker, graph.adapters);
    }

    @After
    public void tearDown() {
        graph.close();
    }

    @Test
    public void laterUnitPlaysWhenTheFirstFailsAndDismissesCompleted() throws Exception {
        // Unit 0's network is not adapted and fails at once; unit 1 is Pangle.
        manager.loadAd(graph.activity, "bonus", listener, "e1");
        // settle runs the queued work, so load, show and dismiss have all happened before the
        // assertions.
        graph.settle();

        assertEquals(Arrays.asList("impression e1 pangle", "dismiss e1 true"), heard);
        // ad_flow holds the placement-level steps only; unit 0's failure shows up just in
        // ad_event, as a start/failure pair before unit 1 starts.
        assertEquals(Arrays.asList("start", "get_ad_config_start", "get_ad_config_success", "empty_cache",
                "load_success", "impression", "dismiss"), graph.steps("ad_flow", "bonus"));
        assertEquals(Arrays.asList("ad_load_start", "ad_load_failure", "ad_load_start", "ad_load_success"),
                graph.steps("ad_event", "bonus"));
        // Index 6 is the seventh ad_flow step, "dismiss"; an ad_info_index of 1 means the
        // dismissed ad came from the second unit.
        assertEquals(1, graph.events("ad_flow", "bonus").get(6).getInt("ad_info_index"));
    }

    @Test
    public void placementWithoutUnitsReportsTheLoadFailure() throws Exception {
        manager.loadAd(graph.activity, "empty", listener, "e2");
        graph.settle();
        // A placement with no units yields a single load failure and no impression.
        assertEquals(Arrays.asList("load failed e2"), heard);
    }

    @Test
    public void secondLoadBeforeTheConfigArrivesLeavesEachCallItsOwnPlacement() throws Exception {
        manager.loadAd(graph.activity, "bonus", listener, "e1");
        manager.loadAd(graph.activity, "empty", listener, "e2");
        graph.settle();

        // "load failed e2" comes first because the empty placement fails without loading anything,
        // while e1 still plays its own "bonus" unit.
        assertEquals(Arrays.asList("load failed e2", "impression e1 pangle", "dismiss e1 true"), heard);
    }

    @Test
    public void rewardTimerMarksAShowClosedBeforeItsEndRewarded() throws Exception {
        manager.loadAd(graph.activity, "timer", listener, "e3");
        graph.settle();
        // Only the impression is heard so far, because the skippable adapter's close waits for 10
        // s of looper time.
        assertEquals(Arrays.asList("impression e3 skippable"), heard);

        // The reward delay is 5 s; the viewer closes the video at 10 s without the network's reward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The dismiss counts as completed even though the adapter passed false, because the
        // manager's 5 s reward timer fired first while the clock advanced.
        assertEquals("dismiss e3 true", heard.get(1));
    }
}
