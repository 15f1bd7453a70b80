package tracker;

import app.events.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom events from script: each goes to the backend under its own name with its value and level,
 * carrying the experiment bucket like every other AnalyticsTracker event.
 */
public class LifecycleTracker {

    private final AnalyticsTracker analytics;

    public LifecycleTracker(AnalyticsTracker analytics) {
        this.analytics = analytics;
    }

    public void track(String name, String value, int level) {
        Map<String, Object> params = new HashMap<>();
        params.put("value", value);
        params.put("level", level);
        analytics.logEvent(name, params);
    }
}
