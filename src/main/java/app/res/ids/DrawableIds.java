/*
 * Holds int identifiers named for drawables as public static fields. The fields are not final, so
 * any code can reassign them at run time.
 */
package app.res.ids;

public abstract class DrawableIds {
    public static int drawableIconLogo = 2131230800;
    public static int drawableIconClose = 2131230801;
    public static int drawableBannerBackground = 2131230886;
    public static int drawableAdPlaceholder = 2131231278;
    public static int drawableRewardBadge = 2131231285;
    public static int drawableSpinner = 2131231295;
    public static int drawableDivider = 2131231303;
    public static int drawableErrorIcon = 2131231452;
}
