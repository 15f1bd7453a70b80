/*
 * Unchecked exception that can be built with or without a message.
 */
package support.kotlin;

public final class LibraryException extends RuntimeException {
   public LibraryException() {
   }

   public LibraryException(String message) {
      super(message);
   }
}
