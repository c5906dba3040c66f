// Stand-in for the AnyThink ad SDK: the placement an ad event belongs to.
package com.anythink.core.api;

public class ATAdInfo {
    private String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "{\"placement_id\":\"" + placementId + "\"}";
    }
}
