/*
 * Static helper that wraps the Android ad services ReportImpressionRequest constructor, building a
 * request from an ad selection id and its selection config.
 */
package ads.selection;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.ReportImpressionRequest;

public abstract class ImpressionRequests {
    public static ReportImpressionRequest create(long adSelectionId, AdSelectionConfig adSelectionConfig) {
        return new ReportImpressionRequest(adSelectionId, adSelectionConfig);
    }
}
