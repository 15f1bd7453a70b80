/*
 * Runs FileUtil.unzip on one background thread and posts its boolean outcome to the main looper.
 * There the callback runs only if cancel has not been called by then.
 */
package app.auth;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import util.FileUtil;

/**
 * Unzips off the main thread and hands the result back on it. cancel stops delivery of any result
 * still pending.
 */
public class UnzipTask {

    public interface Callback {
        void onResult(boolean success);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Future<?> pending;
    /**
     * Volatile because cancel writes it on the caller's thread while the posted runnable reads it
     * on the main thread. The check happens there, so a result already posted but not yet run is
     * also dropped.
     */
    private volatile boolean cancelled;

    public void unzip(String zipPath, String targetDir, Callback callback) {
        pending = executor.submit(() -> {
            boolean success = FileUtil.unzip(zipPath, targetDir);
            mainHandler.post(() -> {
                if (!cancelled) {
                    callback.onResult(success);
                }
            });
        });
    }

    public void cancel() {
        cancelled = true;
        if (pending != null) {
            pending.cancel(true);
        }
        // After shutdownNow the executor takes no more work, so a later unzip on this task is
        // rejected.
        executor.shutdownNow();
    }
}
