package com.miui.referrer.api;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Xiaomi GetApps install referrer library (not on Maven Central), which the
 * AppsFlyer SDK calls when it is present. The GetApps store cannot be bound to here: setup always
 * ends with SERVICE_UNAVAILABLE (no store installed) or FEATURE_NOT_SUPPORTED (a store without the
 * referrer service), the codes the SDK reads as 1 and 2, and the client never becomes ready.
 */
public class GetAppsReferrerClient {

    public static final Companion Companion = new Companion();

    private static final String STORE_PACKAGE = "com.xiaomi.mipicks";
    private static final int SERVICE_UNAVAILABLE = 1;
    private static final int FEATURE_NOT_SUPPORTED = 2;

    private final Context context;

    private GetAppsReferrerClient(Context context) {
        this.context = context;
    }

    public void startConnection(GetAppsReferrerStateListener listener) {
        int code = SERVICE_UNAVAILABLE;
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            code = FEATURE_NOT_SUPPORTED;
        } catch (PackageManager.NameNotFoundException e) {
            // no store: unavailable
        }
        listener.onGetAppsReferrerSetupFinished(code);
    }

    public boolean isReady() {
        return false;
    }

    public GetAppsReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("Not connected to the GetApps store");
    }

    public void endConnection() {
    }

    public static final class Companion {

        private Companion() {
        }

        public Builder newBuilder(Context context) {
            return new Builder(context);
        }
    }

    public static final class Builder {

        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient(context);
        }
    }
}
