// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: where a user came from.
package io.adjoe.sdk;

public class AdjoeParams {

    private final String uaChannel;
    private final String placement;

    private AdjoeParams(Builder builder) {
        this.uaChannel = builder.uaChannel;
        this.placement = builder.placement;
    }

    public static class Builder {

        private String uaChannel;
        private String placement;

        public Builder setUaChannel(String uaChannel) {
            this.uaChannel = uaChannel;
            return this;
        }

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public AdjoeParams build() {
            return new AdjoeParams(this);
        }
    }
}
