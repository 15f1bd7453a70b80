package io.privonor.sdk;

import X0.a_2;
import X0.b_2;

import org.jetbrains.annotations.NotNull;

public enum PlaytimeGender {
    MALE,
    FEMALE,
    UNKNOWN;

    /**
     * Built once when the class loads; getEntries returns this same instance on every call.
     */
    private static final a_2 entries = b_2.a(values());

    @NotNull
    public static a_2 getEntries() {
        return entries;
    }
}
