package app.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediation.core.AdGraph;
import mediation.core.AdapterFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

    private AdGraph graph;

    @After
    public void tearDown() {
        graph.close();
    }

    @Test
    public void preloadedAdShowsWithTheCallersExtraAndNothingReadyFailsAtOnce() throws Exception {
        graph = new AdGraph(new AdapterFactory());
        InterstitialManager manager = new InterstitialManager(graph.taskExecutor, graph.adPreferences,
                graph.tracker, graph.adapters);
        List<String> heard = new ArrayList<>();
        InterstitialManager.PlaybackListener listener = new InterstitialManager.PlaybackListener() {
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

        manager.show(graph.activity, "level_end");
        graph.settle();
        assertTrue(manager.showAd(graph.activity, "level_end", "extra-7", listener));
        graph.settle();

        assertEquals(Arrays.asList("impression extra-7", "closed extra-7"), heard);
        assertEquals(Arrays.asList("start", "cache_available", "impression", "dismiss"),
                graph.steps("ad_flow", "level_end"));
        assertEquals("max-inter", graph.events("ad_flow", "level_end").get(2).getString("unit_id"));
        assertEquals(Arrays.asList("ad_load_start", "ad_load_start", "ad_load_success", "ad_load_success"),
                graph.steps("ad_event", "level_end"));

        // The shown ad has left the pool and nothing was preloaded since.
        assertFalse(manager.showAd(graph.activity, "level_end", "extra-8", listener));
        assertEquals(2, heard.size());
        graph.settle();
        assertEquals("empty_cache", graph.steps("ad_flow", "level_end").get(5));
    }
}
