/*
 * Builds errors in the "GMA" domain, one static factory per AdsErrorCode. Factories given an
 * AdInfo put its placement and ad unit first in the arguments and the message last, and also keep
 * that message as the error's own message.
 */
package com.unity3d.scar.adapter.common;

import ads.AdInfo;

public class GmaAdsError extends AdsError {
    /**
     * Leaves the message null, so every value goes into the arguments.
     */
    public GmaAdsError(AdsErrorCode code, Object... args) {
        super(code, null, args);
    }

    public GmaAdsError(AdsErrorCode code, String msg, Object... args) {
        super(code, msg, args);
    }

    public static GmaAdsError adNotLoaded(AdInfo info) {
        // A placement of "home", for example, gives "Cannot show ad that is not loaded for
        // placement home".
        String msg = String.format("Cannot show ad that is not loaded for placement %s", info.getPlacement());
        return new GmaAdsError(AdsErrorCode.AD_NOT_LOADED_ERROR, msg, info.getPlacement(), info.getAdUnit(), msg);
    }

    /**
     * Passes only the provider as an argument, so the message stays null. The cast keeps the
     * String from being taken as the message.
     */
    public static GmaAdsError scarUnsupported(String provider) {
        return new GmaAdsError(AdsErrorCode.SCAR_UNSUPPORTED, (Object) provider);
    }

    public static GmaAdsError internalLoadError(AdInfo info, String message) {
        return new GmaAdsError(AdsErrorCode.INTERNAL_LOAD_ERROR, message, info.getPlacement(), info.getAdUnit(), message);
    }

    public static GmaAdsError internalShowError(AdInfo info, String message) {
        return new GmaAdsError(AdsErrorCode.INTERNAL_SHOW_ERROR, message, info.getPlacement(), info.getAdUnit(), message);
    }

    public static GmaAdsError internalSignalsError(String message) {
        // No AdInfo here, so the message is the only argument.
        return new GmaAdsError(AdsErrorCode.INTERNAL_SIGNALS_ERROR, message, message);
    }

    /**
     * Placement and unit id come in directly rather than from an AdInfo.
     */
    public static GmaAdsError noAdError(String placement, String adUnitId, String message) {
        return new GmaAdsError(AdsErrorCode.NO_AD_ERROR, message, placement, adUnitId, message);
    }

    @Override
    public String getDomain() {
        return "GMA";
    }
}
