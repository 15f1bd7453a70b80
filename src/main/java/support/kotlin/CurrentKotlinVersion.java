package support.kotlin;

import org.jetbrains.annotations.NotNull;

final class CurrentKotlinVersion {
   @NotNull
   public static final CurrentKotlinVersion INSTANCE = new CurrentKotlinVersion();

   private CurrentKotlinVersion() {
   }

   /**
    * Returns a new VersionInfo of 1.9.22 on every call.
    */
   public static final VersionInfo getVersion() {
      return new VersionInfo(1, 9, 22);
   }
}
