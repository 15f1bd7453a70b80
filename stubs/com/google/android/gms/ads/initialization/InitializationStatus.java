package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads init result handed to the listener; it holds nothing.
 */
public class InitializationStatus {
}
