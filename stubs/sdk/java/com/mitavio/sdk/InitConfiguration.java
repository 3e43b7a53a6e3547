// Stand-in for the MitaVio mediation SDK, which no registry serves: what init is given.
package com.mitavio.sdk;

public class InitConfiguration {

    private final String appKey;
    private final String host;
    private final boolean debug;

    private InitConfiguration(Builder builder) {
        this.appKey = builder.appKey;
        this.host = builder.host;
        this.debug = builder.debug;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getHost() {
        return host;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {

        private String appKey;
        private String host;
        private boolean debug;

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public InitConfiguration build() {
            return new InitConfiguration(this);
        }
    }
}
