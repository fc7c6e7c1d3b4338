// Stand-in for Pangle's PAGConfig (SDK not served here): the settings are not used.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    PAGConfig() {
    }

    public static class Builder {
        public Builder() {
        }

        public Builder appId(String appId) {
            return this;
        }

        public Builder appIcon(int appIconResId) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig();
        }
    }
}
