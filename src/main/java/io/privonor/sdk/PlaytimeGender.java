/*
 * Defines three gender values. An EnumEntries list is built once from values() and returned by
 * getEntries in declaration order.
 */
package io.privonor.sdk;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PlaytimeGender {
    MALE,
    FEMALE,
    UNKNOWN;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries getEntries() {
        return entries;
    }
}
