package com.google.android.gms.ads;

/**
 * Stand-in for the value one Google Mobile Ads impression paid, in micros of the currency.
 */
public class AdValue {
    private final long valueMicros;

    public AdValue(long valueMicros) {
        this.valueMicros = valueMicros;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
