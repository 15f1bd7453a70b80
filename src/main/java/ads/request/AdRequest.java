package ads.request;

import java.util.List;

import models.AdUnit;
import models.PlacementConfig;

/**
 * The request (session) of one ad load or show: its session id, the placement's config and the
 * caller's extra, with the playback state that the loaders and managers check. Placement, format,
 * units, per-unit load timeout and reward delay are read from the current config.
 */
public class AdRequest {

    public enum PlaybackState {
        IDLE, LOADING, PLAYING, LOAD_FAILED
    }

    private final String sessionId;
    private final String extra;
    private PlacementConfig config;
    private PlaybackState state = PlaybackState.IDLE;

    public AdRequest(String sessionId, PlacementConfig config, String extra) {
        this.sessionId = sessionId;
        this.config = config;
        this.extra = extra;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getExtra() {
        return extra;
    }

    public PlaybackState getState() {
        return state;
    }

    public void setState(PlaybackState state) {
        this.state = state;
    }

    public PlacementConfig getConfig() {
        return config;
    }

    public void setConfig(PlacementConfig config) {
        this.config = config;
    }

    public List<AdUnit> getAdUnits() {
        return config.getAdUnits();
    }

    public long getLoadTimeoutMillis() {
        return config.getLoadTimeoutMillis();
    }

    public int getRewardDelaySeconds() {
        return config.getRewardDelaySeconds();
    }

    public String getPlacement() {
        return config.getPlacement();
    }

    public String getFormat() {
        return config.getFormat();
    }
}
