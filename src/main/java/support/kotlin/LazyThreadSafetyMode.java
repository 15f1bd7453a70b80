/*
 * Enum of three lazy-initialization modes, with an entries list built once from values().
 */
package support.kotlin;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LazyThreadSafetyMode {
   SYNCHRONIZED,
   PUBLICATION,
   NONE;

   private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
