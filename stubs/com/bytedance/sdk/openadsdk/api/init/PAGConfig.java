package com.bytedance.sdk.openadsdk.api.init;

/**
 * Stand-in for the Pangle SDK's init settings; none of them changes how the stand-in behaves.
 */
public class PAGConfig {

    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder debugLog(boolean debugLog) {
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig();
        }
    }
}
