/*
 * Package-private singleton that exposes a fixed Kotlin version. getVersion is static, so callers
 * do not need INSTANCE to use it.
 */
package support.kotlin;

import kotlin.KotlinVersion;

import org.jetbrains.annotations.NotNull;

final class CurrentKotlinVersion {
   @NotNull
   public static final CurrentKotlinVersion INSTANCE = new CurrentKotlinVersion();

   private CurrentKotlinVersion() {
   }

   /**
    * Returns a new KotlinVersion of 1.9.22 on every call.
    */
   public static final KotlinVersion getVersion() {
      return new KotlinVersion(1, 9, 22);
   }
}
