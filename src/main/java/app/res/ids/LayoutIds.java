/*
 * Holds int identifiers named for layouts in mutable public static fields.
 */
package app.res.ids;

public abstract class LayoutIds {
    public static int layoutBannerContainer = 2131427356;
    public static int layoutInterstitialContainer = 2131427357;
    public static int layoutLoadingView = 2131427358;
}
