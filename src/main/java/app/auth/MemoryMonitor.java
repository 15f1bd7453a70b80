/*
 * Takes one memory sample per start call on a single background thread and hands it to the
 * listener on the main thread. Native heap sizes are converted from bytes to kilobytes, so all
 * four values reach the listener in KB. The listener is read at delivery time, so calling stop or
 * setListener(null) before the posted delivery runs drops that sample.
 */
package app.auth;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MemoryMonitor {
    private final Context context;
    private MemorySampleListener listener;
    private final ExecutorService executor;
    private final Handler handler;

    public interface MemorySampleListener {
        void onMemorySample(double totalPss, double nativeHeap, double nativeAllocated, double nativeFree);
    }

    public MemoryMonitor(Context context) {
        this.context = context.getApplicationContext();
        this.executor = Executors.newSingleThreadExecutor();
        this.handler = new Handler(Looper.getMainLooper());
    }

    private void notifyMemoryChanged(int totalPss, long nativeHeapSize, long allocatedSize, long freeSize) {
        if (listener != null) {
            // Example: a native heap of 2,097,152 bytes is reported as 2048.0.
            listener.onMemorySample(totalPss, nativeHeapSize / 1024.0, allocatedSize / 1024.0, freeSize / 1024.0);
        }
    }

    private void sampleMemory() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        int totalPss = memInfo.getTotalPss();
        long nativeHeapSize = Debug.getNativeHeapSize();
        long nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
        long nativeHeapFreeSize = Debug.getNativeHeapFreeSize();
        // Values are read on the worker thread and delivered through the main-looper handler.
        handler.post(() -> notifyMemoryChanged(totalPss, nativeHeapSize, nativeHeapAllocatedSize, nativeHeapFreeSize));
    }

    /**
     * Clears the listener and removes pending deliveries. Once the executor is shut down, a later
     * start has its task rejected with RejectedExecutionException.
     */
    public void stop() {
        listener = null;
        executor.shutdown();
        handler.removeCallbacksAndMessages(null);
    }

    public void setListener(MemorySampleListener listener) {
        this.listener = listener;
    }

    public void start() {
        executor.execute(() -> sampleMemory());
    }
}
