package ads;

/**
 * The placement and ad unit id of one ad, as the ad error helpers report them.
 */
public class AdInfo {
    private final String placement;
    private final String adUnit;

    public AdInfo(String placement, String adUnit) {
        this.placement = placement;
        this.adUnit = adUnit;
    }

    public String getPlacement() {
        return placement;
    }

    public String getAdUnit() {
        return adUnit;
    }
}
