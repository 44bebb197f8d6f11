// Stand-in for the NGA ad SDK: the app's ad settings, made by its Builder.
package cn.sirius.nga.shell;

/**
 * Builder fills one AdConfig, and build returns it; only appId is read back, by NGASDK.init.
 */
public class AdConfig {
    private String appId;
    private boolean debug;
    private boolean notification;
    private boolean personalizedAd;

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private final AdConfig config = new AdConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder showNotification(boolean notification) {
            config.notification = notification;
            return this;
        }

        public Builder supportPersonalizedAd(boolean personalizedAd) {
            config.personalizedAd = personalizedAd;
            return this;
        }

        public AdConfig build() {
            return config;
        }
    }
}
