/*
 * Produces a synthetic stack frame tagged with the CoroutineBoundary name.
 */
package debug;

public final class CallerLocator {
    public final StackTraceElement getCaller() {
        return StackTraces.createStackTraceElement(new Exception(), CoroutineBoundary.class.getSimpleName());
    }
}
