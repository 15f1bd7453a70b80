/*
 * Turns the top frame of a throwable into a marker frame whose class gets a "_COROUTINE." prefix
 * and whose method is "_", while the file name and line number stay the same.
 */
package debug;

public abstract class StackTraces {
    private static final String COROUTINE_SUFFIX = "_COROUTINE";

    public static final StackTraceElement createStackTraceElement(Throwable throwable, String className) {
        return buildStackTraceElement(throwable, className);
    }

    private static final StackTraceElement buildStackTraceElement(Throwable throwable, String className) {
        // Index 0 is the frame where the throwable was created. An empty stack trace throws
        // ArrayIndexOutOfBoundsException here.
        StackTraceElement stackTraceElement = throwable.getStackTrace()[0];
        return new StackTraceElement(COROUTINE_SUFFIX + '.' + className, "_", stackTraceElement.getFileName(), stackTraceElement.getLineNumber());
    }
}
