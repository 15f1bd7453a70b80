/*
 * Singleton with no state or members; the private constructor leaves INSTANCE as the only
 * instance.
 */
package support.kotlin;

import org.jetbrains.annotations.NotNull;

public final class EmptyObject {
   @NotNull
   public static final EmptyObject INSTANCE = new EmptyObject();

   private EmptyObject() {
   }
}
