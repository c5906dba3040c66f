// Stand-in for the Xiaomi game-center SDK (channel sign-in and billing): one purchase request.
package com.xiaomi.gamecenter.sdk.entry;

/**
 * Holds one purchase's fee value, cpOrderId and cpUserInfo through plain getters and setters.
 */
public class MiBuyInfo {
    private int feeValue;
    private String cpOrderId;
    private String cpUserInfo;

    public int getFeeValue() {
        return feeValue;
    }

    public void setFeeValue(int feeValue) {
        this.feeValue = feeValue;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpUserInfo() {
        return cpUserInfo;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }
}
