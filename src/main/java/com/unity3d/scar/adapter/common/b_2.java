package com.unity3d.scar.adapter.common;

import ads.AdInfo;

public class b_2 extends m_2 {
    public b_2(c_2 code, Object... args) {
        super(code, null, args);
    }

    public b_2(c_2 code, String msg, Object... args) {
        super(code, msg, args);
    }

    /**
     * Builds the not-loaded error. The formatted message is both the message and the last
     * argument, after placement and ad unit.
     */
    public static b_2 a(AdInfo info) {
        String msg = String.format("Cannot show ad that is not loaded for placement %s", info.getPlacement());
        return new b_2(c_2.AD_NOT_LOADED_ERROR, msg, info.getPlacement(), info.getAdUnit(), msg);
    }

    /**
     * Passes only the provider as an argument, so the message stays null. The cast keeps the
     * String from being taken as the message.
     */
    public static b_2 b(String provider) {
        return new b_2(c_2.SCAR_UNSUPPORTED, (Object) provider);
    }

    public static b_2 c(AdInfo info, String message) {
        return new b_2(c_2.INTERNAL_LOAD_ERROR, message, info.getPlacement(), info.getAdUnit(), message);
    }

    public static b_2 d(AdInfo info, String message) {
        return new b_2(c_2.INTERNAL_SHOW_ERROR, message, info.getPlacement(), info.getAdUnit(), message);
    }

    /**
     * There is no placement or ad unit here, so the message is the only argument.
     */
    public static b_2 e(String message) {
        return new b_2(c_2.INTERNAL_SIGNALS_ERROR, message, message);
    }

    public static b_2 f(String placement, String adUnitId, String message) {
        return new b_2(c_2.NO_AD_ERROR, message, placement, adUnitId, message);
    }

    @Override
    public String getDomain() {
        return "GMA";
    }
}
