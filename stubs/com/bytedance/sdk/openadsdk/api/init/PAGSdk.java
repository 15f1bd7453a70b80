package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Pangle SDK entry point (ad services are not rebuilt): init keeps the app
 * context, marks the SDK initialized and answers success on the main looper. Loads need it.
 */
public class PAGSdk {
    private static Context appContext;

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        appContext = context.getApplicationContext();
        System.out.println("ad sdk: Pangle initialized");
        new Handler(Looper.getMainLooper()).post(callback::success);
    }

    public static boolean isInitSuccess() {
        return appContext != null;
    }

    /** The context ad views are made with; null before init. */
    public static Context getContext() {
        return appContext;
    }

    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }
}
