/*
 * Sends debug lines and Logger's reports through one replaceable Printer, which defaults to
 * android.util.Log.
 */
package logging;

/**
 * Debug log with a replaceable printer. Messages are String.format patterns.
 */
public final class Log {
    private static final String TAG = "Log";

    /** Where log lines go; the default writes them to android.util.Log. */
    public abstract static class Printer {
        protected abstract void log(int level, String tag, String msg, Throwable err);
    }

    private static final Printer ANDROID = new Printer() {
        @Override
        protected void log(int level, String tag, String msg, Throwable err) {
            android.util.Log.println(level, tag,
                    err == null ? msg : msg + '\n' + android.util.Log.getStackTraceString(err));
        }
    };

    /**
     * Volatile, so a printer set on one thread is seen by logging calls on other threads.
     */
    private static volatile Printer printer = ANDROID;

    private Log() {
    }

    public static void setPrinter(Printer newPrinter) {
        // Passing null restores the Android printer rather than leaving no printer.
        printer = newPrinter == null ? ANDROID : newPrinter;
    }

    public static void d(String format, Object... args) {
        // With no arguments the text is passed through unformatted, so a message such as "100%" is
        // not parsed as a pattern and cannot throw.
        print(android.util.Log.DEBUG, TAG, args == null || args.length == 0 ? format
                : String.format(format, args), null);
    }

    /**
     * Package-private so Logger can supply its own level, tag and throwable.
     */
    static void print(int level, String tag, String msg, Throwable err) {
        printer.log(level, tag, msg, err);
    }
}
