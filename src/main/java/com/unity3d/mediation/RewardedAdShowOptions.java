/*
 * Immutable options for showing a rewarded ad, holding only the server-to-server redeem data.
 */
package com.unity3d.mediation;

public final class RewardedAdShowOptions {
    private final S2SRedeemData s2sRedeemData;

    /**
     * A null argument is stored as given, and getS2SRedeemData then returns null.
     */
    public RewardedAdShowOptions(S2SRedeemData s2sRedeemData) {
        this.s2sRedeemData = s2sRedeemData;
    }

    public S2SRedeemData getS2SRedeemData() {
        return s2sRedeemData;
    }

    /**
     * An immutable user id and custom data string; in the example they come back in the server's
     * S2S events.
     */
    public static final class S2SRedeemData {
        private final String userId;
        private final String customData;

        public S2SRedeemData(String userId, String customData) {
            this.userId = userId;
            this.customData = customData;
        }

        public String getUserId() {
            return userId;
        }

        public String getCustomData() {
            return customData;
        }
    }
}
