/*
 * Connects the Pangle SDK to the app's ad network abstraction under the name "pangle". Only the
 * Context path does any work: it builds a PAGConfig from the callback object's app id and the
 * debug flag, with texture views and multi-process support switched off, and starts SDK
 * initialisation. The Activity-based entry point does nothing.
 */
package app.init;

import models.AdLoadCallback;

import ads.api.AdPresenter;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

public class PangleInitializer implements AdPresenter {

    @Override
    public void initializeWithActivity(Activity activity, AdLoadCallback config, boolean debug) {

    }

    @Override
    public String getNetworkName() {
        return "pangle";
    }

    @Override
    public void initializeWithContext(Context context, AdLoadCallback config, boolean debug) {

        // Both init callbacks are empty, so callers learn nothing of whether init
        // succeeded or failed.
        PAGSdk.init(context, new PAGConfig.Builder()
                .appId(config.getAppId())
                .useTextureView(false)
                .debugLog(debug)
                .setGDPRConsent(1)
                .supportMultiProcess(false)
                .build(), new PAGSdk.PAGInitCallback() {

            @Override
            public void success() {

            }

            @Override
            public void fail(int code, String message) {
            }
        });
    }
}
