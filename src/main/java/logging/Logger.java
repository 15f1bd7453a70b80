package logging;

/**
 * Reports caught exceptions. log is for recoverable failures, logError for errors that lose the
 * result of an operation; both go through {@link Log}'s printer with their stack trace.
 */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(Throwable throwable) {
        Log.print(android.util.Log.WARN, TAG, String.valueOf(throwable), throwable);
    }

    public static void logError(Throwable throwable) {
        Log.print(android.util.Log.ERROR, TAG, String.valueOf(throwable), throwable);
    }
}
