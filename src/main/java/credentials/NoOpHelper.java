/*
 * Offers a static method that takes no input, returns nothing and has no effect.
 */
package credentials;

public abstract class NoOpHelper {
    public static void noOp() {
        // Do nothing
    }
}
