/*
 * Drives BannerAdManager.loadBanner against an AdGraph built with the stock AdapterFactory and
 * checks which configured unit's banner ends up in the container. The listener fills shown and
 * failed, and shownUnit turns a shown adapter into its unit id. graph.settle() runs queued work,
 * and the main looper's clock is advanced to trigger load timeouts. The "bottom" and "slow"
 * placements and their unit order come from the graph's config.
 */
package app.ads.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mediation.core.AdGraph;
import mediation.core.AdapterFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import R.BannerAdapter;

@RunWith(RobolectricTestRunner.class)
public class BannerAdManagerTest {

    private AdGraph graph;
    private BannerAdManager manager;
    /**
     * Adapters are kept in show order, so shownUnit(i) names the unit of the i-th banner shown.
     */
    private final List<BannerAdapter> shown = new ArrayList<>();
    private final List<String> failed = new ArrayList<>();

    private final BannerAdManager.BannerEventListener listener = new BannerAdManager.BannerEventListener() {
        @Override
        public void onBannerShown(BannerAdapter ad, String placement, String sessionId, String extra, String platform) {
            shown.add(ad);
        }

        @Override
        public void onBannerClicked(String placement, String sessionId, String extra, String platform) {
        }

        @Override
        public void onBannerLoadFailed(String placement, String sessionId, String extra) {
            // Only the placement is kept, since every test here just asserts that no load failed.
            failed.add(placement);
        }
    };

    @Before
    public void setUp() throws Exception {
        graph = new AdGraph(new AdapterFactory());
        manager = new BannerAdManager(graph.taskExecutor, graph.adPreferences, graph.tracker, graph.adapters);
    }

    @After
    public void tearDown() {
        graph.close();
    }

    private String shownUnit(int index) {
        // The unit id comes from the adapter's ad config, so assertions name the configured unit
        // that won rather than the network.
        return shown.get(index).getAdConfig().getUnitId();
    }

    @Test
    public void lowestIndexUnitLandsInContainerAndReportsItsRevenue() throws Exception {
        manager.loadBanner(graph.activity, graph.container, "bottom", listener, "x");
        graph.settle();

        // Both units load; the first in the config's order is shown.
        assertEquals(1, shown.size());
        // Both units load, but "max-banner" is shown because it comes first in the config.
        assertEquals("max-banner", shownUnit(0));
        assertEquals(1, graph.container.getChildCount());
        // The unit's eCPM on display, then the SDK's paid revenue once the view is attached.
        assertEquals(2, graph.events("firebase_ad_impression", "bottom").size());
        assertEquals("applovin_max", graph.events("firebase_ad_impression", "bottom").get(0).getString("ad_platform"));

        // The second unit's ad waits in the cache, ready at once, yet the first unit still wins.
        manager.loadBanner(graph.activity, graph.container, "bottom", listener, "x");
        graph.settle();
        assertEquals(2, shown.size());
        assertEquals("max-banner", shownUnit(1));
        assertTrue(failed.isEmpty());
    }

    @Test
    public void laterUnitIsShownWhenTheFirstTimesOut() throws Exception {
        // Unit 0's network is not adapted and answers only after 500 ms; the timeout is 200 ms.
        manager.loadBanner(graph.activity, graph.container, "slow", listener, "x");
        graph.settle();
        assertTrue(shown.isEmpty());

        // Advancing 200 ms fires unit 0's timeout before its 500 ms answer, so the second unit's
        // banner goes into the container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, shown.size());
        assertEquals("admob-banner-2", shownUnit(0));
        assertEquals(1, graph.container.getChildCount());
        assertTrue(failed.isEmpty());
    }

    @Test
    public void onlyTheNewerOfTwoLoadsWaitingForTheirConfigIsShown() throws Exception {
        FrameLayout first = new FrameLayout(graph.activity);
        manager.loadBanner(graph.activity, first, "bottom", listener, "x");
        // The second call starts before the first one's config has arrived and targets a different
        // container.
        manager.loadBanner(graph.activity, graph.container, "slow", listener, "y");
        graph.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(1, shown.size());
        assertEquals("admob-banner-2", shownUnit(0));
        // The older request puts nothing in its container; only the newer "slow" load is shown.
        assertEquals(0, first.getChildCount());
        assertEquals(1, graph.container.getChildCount());
    }

    @Test
    public void destroyedBannerRequestShowsNothing() throws Exception {
        manager.loadBanner(graph.activity, graph.container, "bottom", listener, "x");
        // destroyBanner runs before the queued load settles, so that load must neither show a
        // banner nor add a view.
        manager.destroyBanner();
        graph.settle();
        assertTrue(shown.isEmpty());
        assertEquals(0, graph.container.getChildCount());
    }
}
