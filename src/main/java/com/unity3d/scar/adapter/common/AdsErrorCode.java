package com.unity3d.scar.adapter.common;

/**
 * The kinds of ad error that AdsError reports.
 */
public enum AdsErrorCode {
    AD_NOT_LOADED_ERROR,
    SCAR_UNSUPPORTED,
    INTERNAL_LOAD_ERROR,
    INTERNAL_SHOW_ERROR,
    INTERNAL_SIGNALS_ERROR,
    NO_AD_ERROR
}
