/*
 * Checks that each GmaAdsError factory yields the expected error code, message and argument array,
 * and the fixed domain "GMA". The shared check helper compares all four for every factory.
 */
package com.unity3d.scar.adapter.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ads.AdInfo;

public class GmaAdsErrorTest {

    private static void check(GmaAdsError error, AdsErrorCode code, String message, Object... args) {
        assertEquals(code, error.getCode());
        assertEquals(message, error.getMessage());
        assertArrayEquals(args, error.getArgs());
        assertEquals("GMA", error.getDomain());
    }

    @Test
    public void eachFactoryGivesItsCodeAndMessage() {
        AdInfo info = new AdInfo("level_end", "unit-1");
        String notLoaded = "Cannot show ad that is not loaded for placement level_end";
        // adNotLoaded builds its message from the AdInfo placement, so "level_end" gives "...for
        // placement level_end". Its args are placement, unit id, then that message.
        check(GmaAdsError.adNotLoaded(info), AdsErrorCode.AD_NOT_LOADED_ERROR, notLoaded, "level_end", "unit-1", notLoaded);
        // scarUnsupported carries no message, so getMessage is expected to be null and its only
        // arg is the name passed in.
        check(GmaAdsError.scarUnsupported("gma"), AdsErrorCode.SCAR_UNSUPPORTED, null, "gma");
        check(GmaAdsError.internalLoadError(info, "load"), AdsErrorCode.INTERNAL_LOAD_ERROR, "load", "level_end", "unit-1", "load");
        check(GmaAdsError.internalShowError(info, "show"), AdsErrorCode.INTERNAL_SHOW_ERROR, "show", "level_end", "unit-1", "show");
        check(GmaAdsError.internalSignalsError("signals"), AdsErrorCode.INTERNAL_SIGNALS_ERROR, "signals", "signals");
        check(GmaAdsError.noAdError("p", "u", "none"), AdsErrorCode.NO_AD_ERROR, "none", "p", "u", "none");
    }
}
