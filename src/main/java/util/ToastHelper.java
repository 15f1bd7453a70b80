/*
 * Shows toasts and, on API level 25 only, uses reflection to swap each toast's internal handler
 * for a wrapper. The wrapper logs WindowManager.BadTokenException instead of letting it escape
 * while the toast's messages are dispatched. The reflective fields are looked up once in the
 * static initializer, and replaceHandler uses them before each show on that level.
 */
package util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

import logging.Logger;

abstract class ToastHelper {
    /**
     * Both fields stay null on other API levels. If only the second lookup fails, handlerField
     * alone is null, and replaceHandler then skips the swap.
     */
    private static Field handlerField;
    private static Field tnField;

    static {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            try {
                tnField = Toast.class.getDeclaredField("mTN");
                tnField.setAccessible(true);
                // The handler field is looked up on the declared type of mTN, so it depends on
                // that internal class layout.
                handlerField = tnField.getType().getDeclaredField("mHandler");
                handlerField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Logger.log(e);
            }
        }
    }

    private static class SafeHandler extends Handler {
        private final Handler delegate;

        @Override // android.os.Handler
        public void dispatchMessage(Message message) {
            try {
                // Messages are dispatched as usual and reach handleMessage below. A
                // BadTokenException raised during handling is logged and dropped.
                super.dispatchMessage(message);
            } catch (WindowManager.BadTokenException e) {
                Logger.log(e);
            }
        }

        @Override // android.os.Handler
        public void handleMessage(Message message) {
            // Forwards to the original handler so the toast's own message handling still runs.
            this.delegate.handleMessage(message);
        }

        /**
         * Uses Handler's no-argument constructor, which binds to the calling thread's Looper.
         */
        private SafeHandler(Handler handler) {
            this.delegate = handler;
        }
    }

    static void show(Context context, int stringRes) {
        // Creates a short-duration toast from a string resource and routes it through showSafely
        // so the API 25 handling applies.
        showSafely(Toast.makeText(context, stringRes, Toast.LENGTH_SHORT));
    }

    private static void replaceHandler(Toast toast) {
        try {
            if (tnField != null) {
                if (handlerField != null) {
                    Object tn = tnField.get(toast);
                    Handler handler = (Handler) handlerField.get(tn);
                    if (handler != null) {
                        // Only a non-null existing handler is wrapped, and the wrapper is written
                        // back into the same TN instance.
                        handlerField.set(tn, new SafeHandler(handler));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            Logger.log(e);
        }
    }

    static void showSafely(Toast toast) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            replaceHandler(toast);
        }
        toast.show();
    }
}
