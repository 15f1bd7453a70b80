/*
 * Holds int identifiers named for strings as public static fields, which are not final and can be
 * reassigned by any code.
 */
package app.res.ids;

public abstract class StringIds {
    public static int stringAdLoadError = 2131820619;
    public static int stringAdDisplayError = 2131820620;
    public static int stringAdClosed = 2131820621;
    public static int stringAdRetry = 2131820622;
    public static int stringAdTitle = 2131820751;
    public static int stringAdDescription = 2131820752;
    public static int stringAdLabel = 2131820929;
}
