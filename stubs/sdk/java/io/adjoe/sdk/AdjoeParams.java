// Stand-in for the Adjoe SDK's public API (io.adjoe.sdk), which no registry serves: where a user came from.
package io.adjoe.sdk;

public class AdjoeParams {

    public final String uaChannel;
    public final String placement;
    public final String subId1;
    public final String sourceId;

    private AdjoeParams(Builder builder) {
        this.uaChannel = builder.uaChannel;
        this.placement = builder.placement;
        this.subId1 = builder.subId1;
        this.sourceId = builder.sourceId;
    }

    public static class Builder {

        private String uaChannel;
        private String placement;
        private String subId1;
        private String sourceId;

        public Builder setUaChannel(String uaChannel) {
            this.uaChannel = uaChannel;
            return this;
        }

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public Builder setSubId1(String subId1) {
            this.subId1 = subId1;
            return this;
        }

        public Builder setSourceId(String sourceId) {
            this.sourceId = sourceId;
            return this;
        }

        public AdjoeParams build() {
            return new AdjoeParams(this);
        }
    }
}
