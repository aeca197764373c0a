// Stand-in for AMPS's AMPSInitConfig (xyz.adscope.amps.init).
package xyz.adscope.amps.init;

public class AMPSInitConfig {
    private final String appId;

    private AMPSInitConfig(String appId) { this.appId = appId; }

    public String getAppId() { return appId; }

    public static class Builder {
        private String appId;

        public Builder setAppId(String id) { appId = id; return this; }

        public AMPSInitConfig build() { return new AMPSInitConfig(appId); }
    }
}
