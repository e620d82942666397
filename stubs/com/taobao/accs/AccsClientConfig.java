// Stand-in for the Taobao ACCS SDK's AccsClientConfig (the real SDK configures a long-lived
// connection to the vendor's servers): holds the app key, secret and tag.
package com.taobao.accs;

public class AccsClientConfig {
    private final String appKey;
    private final String appSecret;
    private final String tag;

    private AccsClientConfig(String appKey, String appSecret, String tag) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.tag = tag;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getTag() {
        return tag;
    }

    public static class Builder {
        private String appKey;
        private String appSecret;
        private String tag;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public AccsClientConfig build() {
            return new AccsClientConfig(appKey, appSecret, tag);
        }
    }
}
